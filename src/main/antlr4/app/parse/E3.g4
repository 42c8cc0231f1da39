/*
 * E3: the extension script language run by cn.obsavan.apps.extend.script.app.EvalVisitor.
 * Rule names, alternative labels and accessors are the ones EvalVisitor and its subclasses call;
 * the token order keeps the token types the code reads by number
 * (GT 37, LOGIC 39, BREAK 47, CONTINUE 48, NULL 54, KEY 66).
 *
 *   变量 a : 整数 = 1               功能 名(x, y : 文本) : 文本 { 返回 x + y }
 *   若 (a > 1) { ... } 否则若 (...) { ... } 否则 { ... }
 *   循环(1 .. 10){ i -> ... }      循环(数组){ it -> ... }      循环(a < 3){ ... }
 *   判断(x){ 1 : { ... } 否则 : { ... } }
 *   事件 按钮.点击(v){ ... }        引用 lib/a.e3 作 a          继承 base
 *   界面 = <布局>线性面板.宽度(-1)
 *   >按钮.文本("确定")</布局>
 */
grammar E3;

root : stat EOF ;

stat : (jumpStat SEMI?)* ;

jumpStat
    : BREAK
    | CONTINUE
    | COMMENT
    | E2
    | JS
    | E3
    | varDef
    | funDef
    | funParamsDef
    | handlerDef
    | eventDef
    | ifStat
    | ternary
    | loop
    | returnStat
    | module
    | statWrap
    | assign
    | suanStat
    | ifxExpr
    | INVALID
    ;

statWrap : LB stat RB ;

varDef : VAR KEY (COLON datatype)? (ASSIGN zhi)? ;

assign : (gobj DOT)? KEY op=(ASSIGN | ADD_ASSIGN | SUB_ASSIGN | MUL_ASSIGN | DIV_ASSIGN) zhi ;

// an event handler without parameters: EvalVisitor registers it by name (LocalScope.functionMap)
funDef : EVENT KEY LB stat RB ;

funParamsDef : FUN KEY LP (par (COMMA par)*)? RP (COLON datatype)? LB stat RB ;

// a function without parameters: EvalVisitor adds it to the callable functions (LocalScope.functions)
handlerDef : FUN KEY LB stat RB ;

eventDef : EVENT (gobj DOT)? KEY LP (par (COMMA par)*)? RP LB stat RB ;

par
    : KEY COLON datatype                                                #parTyped
    | KEY                                                               #parKey
    ;

ifStat
    : IF LP ifx RP LB stat RB (ELSEIF LP ifx RP LB stat RB)* (ELSE LB stat RB)?        #ifChain
    | IF2 LP ifx RP LB stat RB (ELSEIF2 LP ifx RP LB stat RB)* (ELSE LB stat RB)?      #ifElse
    ;

ternary : SWITCH LP zhi RP LB (zhi COLON LB stat RB)* (ELSE COLON LB stat RB)? RB ;

loop
    : LOOP LP numvalue op=(RANGE | RANGE_UNTIL) numvalue RP LB (KEY ARROW)? stat RB   #forRange
    | LOOP LP gobj RP LB (KEY ARROW)? stat RB                                         #forEach
    | LOOP LP ifx RP LB stat RB                                                       #while
    ;

returnStat : RETURN zhi?                                                #return ;

module
    : IMPORT url AS KEY                                                 #importFile
    | EXTENDS url                                                       #load
    ;

url : (KEY | NUM | DOT | SLASH | MINUS)+ ;

suanStat : suan ;

ifxExpr : ifx ;

zhi
    : E2
    | JS
    | E3
    | NULL
    | layout
    | obj
    | arr
    | suan
    | ifx
    | gobj
    ;

ifx
    : LP ifx RP                                                         #condition
    | suan op=(GT | GE | LT | LE | EQ | NE | SEQ | SNE | IS | ISNOT) suan   #compare
    | ifx LOGIC ifx                                                     #logic
    | suan                                                              #suanWrap
    ;

suan
    : suan op=SLASH suan                                                #mod
    | suan op=(STAR | PERCENT) suan                                     #mul
    | suan op=MINUS suan                                                #shift
    | suan op=PLUS suan                                                 #add
    | LP suan_par RP                                                    #suanParen
    | (gobj | num | str | boolean_ | KEY)                                #primary
    ;

suan_par : suan ;

numvalue : num | gobj ;

gobj
    : gobj LBR zhi RBR                                                  #gobjIndex
    | gobj op=(INC | DEC)                                               #gobjPostfix
    | op=(INC | DEC) gobj                                               #gobjPrefix
    | gobj DOT gobj                                                     #gobjChain
    | gobj_jian                                                         #gobjKey
    ;

gobj_jian : gfun | KEY | num | str | boolean_ | suanb ;

suanb : LP suan RP ;

gfun
    : KEY LP (gfunkey (COMMA gfunkey)*)? RP LB (KEY (COMMA KEY)* ARROW)? stat RB   #funCallLambda
    | KEY LP (gfunkey (COMMA gfunkey)*)? RP                                         #funCall
    ;

gfunkey
    : zhi
    | LP (par (COMMA par)*)? RP ARROW LB stat RB
    ;

obj : LB (objItem (COMMA objItem)*)? COMMA? RB ;

objItem : KEY COLON zhi ;

arr : LBR (zhi (COMMA zhi)*)? COMMA? RBR ;

layout : LAYOUT_START layoutrule* LAYOUT_END ;

layoutrule : GT* KEY (DOT KEY LP zhi RP)* ;

// a type name, with type arguments: 数组<文本>
datatype : KEY (LT datatype (COMMA datatype)* GT)? ;

num : MINUS? NUM ;

str : STR ;

boolean_ : TRUE | FALSE ;

/* ---- tokens: keep the order, the code reads some types by number ---- */
VAR : '变量' ;
FUN : '功能' ;
EVENT : '事件' ;
IF : '若' ;
ELSEIF : '否则若' ;
ELSE : '否则' ;
IF2 : '如果' ;
ELSEIF2 : '否则如果' ;
SWITCH : '判断' ;
LOOP : '循环' ;
RETURN : '返回' ;
IMPORT : '引用' ;
AS : '作' ;
EXTENDS : '继承' ;
TRUE : '真' | 'true' ;
FALSE : '假' | 'false' ;
IS : '是' ;
ISNOT : '不是' ;
LAYOUT_START : '<布局>' ;
LAYOUT_END : '</布局>' ;
E2 : '<e2>' .*? '</e2>' ;
JS : '<js>' .*? '</js>' ;
E3 : '\'' ( '\\' . | ~['\\] )* '\'' ;
STR : '"' ( '\\' . | ~["\\] )* '"' ;
NUM : [0-9]+ ( '.' [0-9]+ )? ;
COMMENT : '//' ~[\r\n]* | '/*' .*? '*/' ;
LP : '(' ;
RP : ')' ;
LB : '{' ;
RB : '}' ;
LBR : '[' ;
RBR : ']' ;
SEQ : '===' ;
SNE : '!==' ;
EQ : '==' ;
NE : '!=' ;
GT : '>' ;
GE : '>=' ;
LOGIC : '且' | '&&' | '或' | '||' ;
LT : '<' ;
LE : '<=' ;
INC : '++' ;
DEC : '--' ;
ARROW : '->' ;
NOT : '!' ;   // lexed, not used by the parser rules
AT : '@' ;    // lexed, not used by the parser rules
BREAK : '跳出' ;
CONTINUE : '跳过' ;
ADD_ASSIGN : '+=' ;
SUB_ASSIGN : '-=' ;
MUL_ASSIGN : '*=' ;
DIV_ASSIGN : '/=' ;
ASSIGN : '=' ;
NULL : '空' | 'null' ;
PLUS : '+' ;
MINUS : '-' ;
STAR : '*' ;
SLASH : '/' ;
PERCENT : '%' ;
RANGE : '..' ;
RANGE_UNTIL : '..<' ;
DOT : '.' ;
COMMA : ',' ;
COLON : ':' ;
SEMI : ';' ;
KEY : [\p{L}_$] [\p{L}\p{N}_$]* ;
WS : [ \t\r\n\u3000]+ -> skip ;
INVALID : . ;
