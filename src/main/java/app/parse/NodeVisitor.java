/*
 * Declares visit methods for E3 parse-tree node kinds, each returning a value of type T. It serves
 * visitors that decide how far to descend: unlike the listener callbacks, a visit method reaches a
 * node's children only if it calls visit or visitChildren itself. Because it extends
 * ParseTreeVisitor, implementers also need visit, visitChildren, visitTerminal and visitErrorNode.
 * DefaultNodeVisitor gets those from AbstractParseTreeVisitor and forwards every method here to
 * visitChildren.
 */
package app.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * The implementation chooses T. A visitor run only for side effects can use Void and return null
 * throughout.
 */
public interface NodeVisitor<T> extends ParseTreeVisitor<T> {

    T visitRelationalExpression(E3Parser.RelationalExpressionContext ctx);

    T visitThrowStatement(E3Parser.ThrowStatementContext ctx);

    T visitCatchClause(E3Parser.CatchClauseContext ctx);

    T visitLambdaExpression(E3Parser.LambdaExpressionContext ctx);

    T visitTryStatement(E3Parser.TryStatementContext ctx);

    T visitNullLiteral(E3Parser.NullLiteralContext ctx);

    T visitCallExpression(E3Parser.CallExpressionContext ctx);

    T visitStringLiteral(E3Parser.StringLiteralContext ctx);

    T visitIndexAccess(E3Parser.IndexAccessContext ctx);

    T visitNumberLiteral(E3Parser.NumberLiteralContext ctx);

    T visitPrimaryExpression(E3Parser.PrimaryExpressionContext ctx);

    T visitParameter(E3Parser.ParameterContext ctx);

    T visitSwitchStatement(E3Parser.SwitchStatementContext ctx);

    T visitImportStatement(E3Parser.ImportStatementContext ctx);

    T visitTypeReference(E3Parser.TypeReferenceContext ctx);

    T visitAdditiveExpression(E3Parser.AdditiveExpressionContext ctx);

    T visitFunctionDeclaration(E3Parser.FunctionDeclarationContext ctx);

    T visitLiteral(E3Parser.LiteralContext ctx);

    T visitDeclaration(E3Parser.DeclarationContext ctx);

    T visitIfStatement(E3Parser.IfStatementContext ctx);

    T visitIdentifier(E3Parser.IdentifierContext ctx);

    T visitUnaryExpression(E3Parser.UnaryExpressionContext ctx);

    T visitForStatement(E3Parser.ForStatementContext ctx);

    T visitStatementList(E3Parser.StatementListContext ctx);

    T visitElseClause(E3Parser.ElseClauseContext ctx);

    T visitWhileStatement(E3Parser.WhileStatementContext ctx);

    T visitArrayLiteral(E3Parser.ArrayLiteralContext ctx);

    T visitBlock(E3Parser.BlockContext ctx);

    T visitCaseClause(E3Parser.CaseClauseContext ctx);

    /**
     * This is the only method here whose parameter type is not named with Context. Implementers
     * must still provide it like the rest.
     */
    T visitScriptNodeBlock(E3Parser.ScriptNodeBlock scriptNodeBlock);

    T visitDefaultClause(E3Parser.DefaultClauseContext ctx);

    T visitReturnStatement(E3Parser.ReturnStatementContext ctx);

    T visitBreakStatement(E3Parser.BreakStatementContext ctx);

    T visitProgram(E3Parser.ProgramContext ctx);

    T visitParameterList(E3Parser.ParameterListContext ctx);

    T visitExportStatement(E3Parser.ExportStatementContext ctx);

    T visitArgumentList(E3Parser.ArgumentListContext ctx);

    T visitAssignment(E3Parser.AssignmentContext ctx);

    T visitBooleanLiteral(E3Parser.BooleanLiteralContext ctx);

    T visitExpression(E3Parser.ExpressionContext ctx);

    T visitObjectLiteral(E3Parser.ObjectLiteralContext ctx);

    T visitExpressionStatement(E3Parser.ExpressionStatementContext ctx);

    T visitAndExpression(E3Parser.AndExpressionContext ctx);

    T visitTernaryExpression(E3Parser.TernaryExpressionContext ctx);

    T visitStatement(E3Parser.StatementContext ctx);

    T visitEqualityExpression(E3Parser.EqualityExpressionContext ctx);

    T visitOrExpression(E3Parser.OrExpressionContext ctx);

    T visitProperty(E3Parser.PropertyContext ctx);

    T visitContinueStatement(E3Parser.ContinueStatementContext ctx);

    T visitMemberAccess(E3Parser.MemberAccessContext ctx);

    T visitPostfixExpression(E3Parser.PostfixExpressionContext ctx);

    T visitMultiplicativeExpression(E3Parser.MultiplicativeExpressionContext ctx);

    /**
     * DefaultNodeVisitor is concrete and implements this interface, so any method added here needs
     * a body there, or that class no longer compiles.
     */
    T visitVariableDeclaration(E3Parser.VariableDeclarationContext ctx);
}
