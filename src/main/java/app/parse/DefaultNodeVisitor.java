/*
 * Supplies a pass-through visitor for the E3 parse tree. Every visit method here hands its node to
 * visitChildren from the ANTLR base class, so a subclass can override only the node kinds it cares
 * about and still reach nodes nested beneath the others. visitChildren walks the children left to
 * right and lets each child's accept method choose the handler. It keeps only the most recent
 * child's result, starting from defaultResult(), which is null unless overridden. The class adds
 * no fields, so any state a traversal needs lives in subclasses.
 */
package app.parse;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * T is whatever each visit returns, and null is an ordinary result: it is what leaves and
 * childless nodes give back unless defaultResult is overridden.
 */
public class DefaultNodeVisitor<T> extends AbstractParseTreeVisitor<T> implements NodeVisitor<T>{

    /**
     * Like every method below, this returns the last child's result. For children A, '<', B the
     * running aggregate goes null, rA, null (visitTerminal on the token), rB, so rB comes back and
     * rA is dropped. A subclass that needs both sides must override this method.
     */
    @Override
    public T visitRelationalExpression(E3Parser.RelationalExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitThrowStatement(E3Parser.ThrowStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitCatchClause(E3Parser.CatchClauseContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitLambdaExpression(E3Parser.LambdaExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitTryStatement(E3Parser.TryStatementContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * If this node's children are only tokens, the result is null, because visitTerminal in the
     * base class returns defaultResult().
     */
    @Override
    public T visitNullLiteral(E3Parser.NullLiteralContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitCallExpression(E3Parser.CallExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitStringLiteral(E3Parser.StringLiteralContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitIndexAccess(E3Parser.IndexAccessContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNumberLiteral(E3Parser.NumberLiteralContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitPrimaryExpression(E3Parser.PrimaryExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitParameter(E3Parser.ParameterContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitSwitchStatement(E3Parser.SwitchStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitImportStatement(E3Parser.ImportStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitTypeReference(E3Parser.TypeReferenceContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Nothing is computed here. Whatever the operator, the returned value is just the final
     * child's result, so an override is where any arithmetic would go.
     */
    @Override
    public T visitAdditiveExpression(E3Parser.AdditiveExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitFunctionDeclaration(E3Parser.FunctionDeclarationContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitLiteral(E3Parser.LiteralContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitDeclaration(E3Parser.DeclarationContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitIfStatement(E3Parser.IfStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitIdentifier(E3Parser.IdentifierContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitUnaryExpression(E3Parser.UnaryExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitForStatement(E3Parser.ForStatementContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Statement results are not gathered into a collection. Each child's result replaces the one
     * before it, so only the last statement's value is returned.
     */
    @Override
    public T visitStatementList(E3Parser.StatementListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitElseClause(E3Parser.ElseClauseContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitWhileStatement(E3Parser.WhileStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitArrayLiteral(E3Parser.ArrayLiteralContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitBlock(E3Parser.BlockContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitCaseClause(E3Parser.CaseClauseContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * The parameter is E3Parser.ScriptNodeBlock rather than a Context-named type. Because it is
     * passed to visitChildren, it must be a RuleNode, and the same left-to-right, last-result-wins
     * rules apply.
     */
    @Override
    public T visitScriptNodeBlock(E3Parser.ScriptNodeBlock scriptNodeBlock) {
        return visitChildren(scriptNodeBlock);
    }

    @Override
    public T visitDefaultClause(E3Parser.DefaultClauseContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitReturnStatement(E3Parser.ReturnStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitBreakStatement(E3Parser.BreakStatementContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * For a program node with no children, the loop in visitChildren never runs and
     * defaultResult(), null by default, comes straight back.
     */
    @Override
    public T visitProgram(E3Parser.ProgramContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitParameterList(E3Parser.ParameterListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitExportStatement(E3Parser.ExportStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitArgumentList(E3Parser.ArgumentListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitAssignment(E3Parser.AssignmentContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitBooleanLiteral(E3Parser.BooleanLiteralContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Traversal stops early only if shouldVisitNextChild is overridden to return false. By default
     * it returns true, so every child is visited.
     */
    @Override
    public T visitExpression(E3Parser.ExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitObjectLiteral(E3Parser.ObjectLiteralContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitExpressionStatement(E3Parser.ExpressionStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitAndExpression(E3Parser.AndExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitTernaryExpression(E3Parser.TernaryExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitStatement(E3Parser.StatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitEqualityExpression(E3Parser.EqualityExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitOrExpression(E3Parser.OrExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitProperty(E3Parser.PropertyContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitContinueStatement(E3Parser.ContinueStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitMemberAccess(E3Parser.MemberAccessContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitPostfixExpression(E3Parser.PostfixExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitMultiplicativeExpression(E3Parser.MultiplicativeExpressionContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * A subclass override can do its own work and then call super to keep descending into nested
     * nodes. If it skips that call, the whole subtree under this node goes unvisited.
     */
    @Override
    public T visitVariableDeclaration(E3Parser.VariableDeclarationContext ctx) {
        return visitChildren(ctx);
    }
}
