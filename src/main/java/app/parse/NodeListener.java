/*
 * Declares the callbacks a listener receives as a parse-tree walker moves over an E3 parse tree.
 * An enter method fires before a node's children are walked and the matching exit method after all
 * of them, so calls for nested nodes nest properly. With the standard ParseTreeWalker,
 * enterEveryRule runs just before the specific enter method and exitEveryRule just after the
 * specific exit method. The methods return nothing, so any result must be kept in the listener's
 * own fields, often a stack pushed in enter and popped in exit. Declaration order here has no
 * effect on call order; only the tree's shape decides it.
 */
package app.parse;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * No method has a default body, and ParseTreeListener adds visitTerminal, visitErrorNode,
 * enterEveryRule and exitEveryRule, so an implementation must supply all of these too.
 */
public interface NodeListener extends ParseTreeListener {
    /**
     * Runs only after every node inside the lambda has entered and exited, so values its children
     * left in listener state are already complete here.
     */
    void exitLambdaExpression(E3Parser.LambdaExpressionContext ctx);

    void enterDeclaration(E3Parser.DeclarationContext ctx);

    /**
     * The walker goes left to right, so both operands have exited before this runs. If operand
     * values are pushed on a stack, the right operand is on top and the left one is below it.
     */
    void exitAndExpression(E3Parser.AndExpressionContext ctx);

    void exitStatementList(E3Parser.StatementListContext ctx);

    void enterExpressionStatement(E3Parser.ExpressionStatementContext ctx);

    void exitExpressionStatement(E3Parser.ExpressionStatementContext ctx);

    void exitMemberAccess(E3Parser.MemberAccessContext ctx);

    void exitParameter(E3Parser.ParameterContext ctx);

    void enterEqualityExpression(E3Parser.EqualityExpressionContext ctx);

    /**
     * Fires before anything inside the statement is walked. A listener cannot skip a branch from
     * here, because the walker visits every child whatever the callbacks do.
     */
    void enterIfStatement(E3Parser.IfStatementContext ctx);

    void exitEqualityExpression(E3Parser.EqualityExpressionContext ctx);

    void exitArgumentList(E3Parser.ArgumentListContext ctx);

    void enterIdentifier(E3Parser.IdentifierContext ctx);

    void enterStatement(E3Parser.StatementContext ctx);

    void exitVariableDeclaration(E3Parser.VariableDeclarationContext ctx);

    void enterPostfixExpression(E3Parser.PostfixExpressionContext ctx);

    void enterNullLiteral(E3Parser.NullLiteralContext ctx);

    void enterBlock(E3Parser.BlockContext ctx);

    void exitTryStatement(E3Parser.TryStatementContext ctx);

    void enterElseClause(E3Parser.ElseClauseContext ctx);

    void enterTernaryExpression(E3Parser.TernaryExpressionContext ctx);

    void exitStatement(E3Parser.StatementContext ctx);

    void exitIfStatement(E3Parser.IfStatementContext ctx);

    void enterSwitchStatement(E3Parser.SwitchStatementContext ctx);

    void enterUnaryExpression(E3Parser.UnaryExpressionContext ctx);

    void exitPostfixExpression(E3Parser.PostfixExpressionContext ctx);

    void enterParameter(E3Parser.ParameterContext ctx);

    void enterArrayLiteral(E3Parser.ArrayLiteralContext ctx);

    void enterTryStatement(E3Parser.TryStatementContext ctx);

    void enterPrimaryExpression(E3Parser.PrimaryExpressionContext ctx);

    void enterExportStatement(E3Parser.ExportStatementContext ctx);

    void enterWhileStatement(E3Parser.WhileStatementContext ctx);

    void exitBooleanLiteral(E3Parser.BooleanLiteralContext ctx);

    /**
     * Like exitScriptNodeBlock, this takes E3Parser.ScriptNodeBlock rather than a Context-named
     * type. An implementation handles the pair just as it handles the other enter/exit pairs.
     */
    void enterScriptNodeBlock(E3Parser.ScriptNodeBlock scriptNodeBlock);

    void exitObjectLiteral(E3Parser.ObjectLiteralContext ctx);

    void exitRelationalExpression(E3Parser.RelationalExpressionContext ctx);

    void exitTernaryExpression(E3Parser.TernaryExpressionContext ctx);

    void exitContinueStatement(E3Parser.ContinueStatementContext ctx);

    /**
     * When a walk starts at a program node, this is the first node-specific callback and
     * exitProgram the last. That makes the pair the natural place to set up and finish listener
     * state.
     */
    void enterProgram(E3Parser.ProgramContext ctx);

    void enterBooleanLiteral(E3Parser.BooleanLiteralContext ctx);

    void enterProperty(E3Parser.PropertyContext ctx);

    void exitFunctionDeclaration(E3Parser.FunctionDeclarationContext ctx);

    void enterOrExpression(E3Parser.OrExpressionContext ctx);

    void enterImportStatement(E3Parser.ImportStatementContext ctx);

    void enterObjectLiteral(E3Parser.ObjectLiteralContext ctx);

    void enterCaseClause(E3Parser.CaseClauseContext ctx);

    void enterContinueStatement(E3Parser.ContinueStatementContext ctx);

    void exitProperty(E3Parser.PropertyContext ctx);

    void enterStringLiteral(E3Parser.StringLiteralContext ctx);

    void exitAssignment(E3Parser.AssignmentContext ctx);

    void exitThrowStatement(E3Parser.ThrowStatementContext ctx);

    /**
     * Everything beneath the program has already exited, so state built up during the walk is
     * complete only from this point on.
     */
    void exitProgram(E3Parser.ProgramContext ctx);

    void enterThrowStatement(E3Parser.ThrowStatementContext ctx);

    void exitElseClause(E3Parser.ElseClauseContext ctx);

    void exitIndexAccess(E3Parser.IndexAccessContext ctx);

    void exitPrimaryExpression(E3Parser.PrimaryExpressionContext ctx);

    void exitStringLiteral(E3Parser.StringLiteralContext ctx);

    void enterExpression(E3Parser.ExpressionContext ctx);

    void exitScriptNodeBlock(E3Parser.ScriptNodeBlock scriptNodeBlock);

    void exitBlock(E3Parser.BlockContext ctx);

    void exitLiteral(E3Parser.LiteralContext ctx);

    void exitExportStatement(E3Parser.ExportStatementContext ctx);

    void enterCatchClause(E3Parser.CatchClauseContext ctx);

    void exitDefaultClause(E3Parser.DefaultClauseContext ctx);

    void exitCatchClause(E3Parser.CatchClauseContext ctx);

    void enterArgumentList(E3Parser.ArgumentListContext ctx);

    void enterReturnStatement(E3Parser.ReturnStatementContext ctx);

    void enterParameterList(E3Parser.ParameterListContext ctx);

    void enterAssignment(E3Parser.AssignmentContext ctx);

    void exitArrayLiteral(E3Parser.ArrayLiteralContext ctx);

    void exitUnaryExpression(E3Parser.UnaryExpressionContext ctx);

    void exitMultiplicativeExpression(E3Parser.MultiplicativeExpressionContext ctx);

    /**
     * Any argument nodes under the call have already exited, so their collected values are ready
     * when the call itself finishes.
     */
    void exitCallExpression(E3Parser.CallExpressionContext ctx);

    void exitSwitchStatement(E3Parser.SwitchStatementContext ctx);

    void enterMultiplicativeExpression(E3Parser.MultiplicativeExpressionContext ctx);

    void exitExpression(E3Parser.ExpressionContext ctx);

    void exitTypeReference(E3Parser.TypeReferenceContext ctx);

    void enterForStatement(E3Parser.ForStatementContext ctx);

    void enterCallExpression(E3Parser.CallExpressionContext ctx);

    void enterFunctionDeclaration(E3Parser.FunctionDeclarationContext ctx);

    void exitAdditiveExpression(E3Parser.AdditiveExpressionContext ctx);

    void enterStatementList(E3Parser.StatementListContext ctx);

    void exitWhileStatement(E3Parser.WhileStatementContext ctx);

    void enterLambdaExpression(E3Parser.LambdaExpressionContext ctx);

    void exitReturnStatement(E3Parser.ReturnStatementContext ctx);

    void exitNullLiteral(E3Parser.NullLiteralContext ctx);

    void enterAdditiveExpression(E3Parser.AdditiveExpressionContext ctx);

    void enterVariableDeclaration(E3Parser.VariableDeclarationContext ctx);

    void enterLiteral(E3Parser.LiteralContext ctx);

    void enterRelationalExpression(E3Parser.RelationalExpressionContext ctx);

    void exitImportStatement(E3Parser.ImportStatementContext ctx);

    void enterAndExpression(E3Parser.AndExpressionContext ctx);

    void exitDeclaration(E3Parser.DeclarationContext ctx);

    void exitNumberLiteral(E3Parser.NumberLiteralContext ctx);

    void exitBreakStatement(E3Parser.BreakStatementContext ctx);

    void enterTypeReference(E3Parser.TypeReferenceContext ctx);

    void enterMemberAccess(E3Parser.MemberAccessContext ctx);

    void enterDefaultClause(E3Parser.DefaultClauseContext ctx);

    void exitCaseClause(E3Parser.CaseClauseContext ctx);

    void exitOrExpression(E3Parser.OrExpressionContext ctx);

    void exitForStatement(E3Parser.ForStatementContext ctx);

    void exitIdentifier(E3Parser.IdentifierContext ctx);

    void enterIndexAccess(E3Parser.IndexAccessContext ctx);

    void exitParameterList(E3Parser.ParameterListContext ctx);

    void enterNumberLiteral(E3Parser.NumberLiteralContext ctx);

    /**
     * An exception thrown from any callback, this one included, propagates out of the walk and
     * stops it, and no later enter or exit method runs.
     */
    void enterBreakStatement(E3Parser.BreakStatementContext ctx);
}
