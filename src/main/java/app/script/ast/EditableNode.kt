package app.script.ast

/**
 * A node the Jian editor opens in its own editor (JianEditViewContext.editObj); the edited node
 * comes back in its place.
 */
abstract class EditableNode : ScriptNode()
