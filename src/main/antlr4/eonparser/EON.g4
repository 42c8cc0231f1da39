/*
 * EON: the extensions' data format (main.eon, module files), read by
 * cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject (rule prog) and EONArray (rule array)
 * through EONVisitor. It is what EONObject.toString and EONArray.toString write:
 *
 *   {名称:"示例",版本:1,启用:true,轻站:{搜索页:"https://..."},列表:[1,"a",{k:2}]}
 *
 * The outer braces of an object may be left out and entries may stand on their own lines
 * (toString(false, isN = true)). Values may also be E3 code '...', <js>...</js>, <e2>...</e2>
 * and /value/[items] (ForVarObj).
 */
grammar EON;

prog : (obj | (item COMMA?)*) EOF ;

obj : LB (item COMMA?)* RB ;

item : key COLON zhi ;

key : KEY | STR | NUM ;

// an element may be a name:value pair (EonK2V), as a module's data rows are written
array : LBR ((item | zhi) COMMA?)* RBR ;

zhi
    : STR
    | NUM
    | TRUE
    | FALSE
    | NULL
    | obj
    | array
    | E3
    | JS
    | E2
    | forVar
    | KEY
    ;

// ForVarObj: a value run for each line of the source, /value/[items]
forVar : SLASH zhi SLASH array ;

// EonFun: a function value name(params){code}. Its parts are cut from the text by
// EONVisitor.visitFun, as the code between the braces is not EON.
funDef : .*? EOF ;

TRUE : 'true' | '真' ;
FALSE : 'false' | '假' ;
NULL : 'null' | '空' ;
E2 : '<e2>' .*? '</e2>' ;
JS : '<js>' .*? '</js>' ;
E3 : '\'' ( '\\' . | ~['\\] )* '\'' ;
STR : '"' ( '\\' . | ~["\\] )* '"' ;
NUM : '-'? [0-9]+ ( '.' [0-9]+ )? ( [eE] [+-]? [0-9]+ )? ;
LB : '{' ;
RB : '}' ;
LBR : '[' ;
RBR : ']' ;
COLON : ':' ;
COMMA : ',' ;
SLASH : '/' ;
COMMENT : ( '//' ~[\r\n]* | '/*' .*? '*/' ) -> skip ;
WS : [ \t\r\n\u3000\uFEFF]+ -> skip ;
KEY : ~[ \t\r\n\u3000{}[\]:,"'<]+ ;
