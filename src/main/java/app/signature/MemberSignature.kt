/*
 * Represents a class member by name and descriptor. Methods render as name then descriptor, such
 * as "foo(I)V", and fields as name:desc, such as "x:I".
 */
package app.signature

/**
 * 成员签名，不含所属类
 */
sealed class MemberSignature {
    abstract val name: String
    abstract val desc: String
    abstract fun describe(): String

    /**
     * Being final here stops the data classes from generating their own toString, so both variants
     * print through describe().
     */
    final override fun toString() = describe()

    data class MethodSignature(override val name: String, override val desc: String) :
        MemberSignature() {
        override fun describe(): String {
            return "$name$desc"
        }
    }

    data class FieldSignature(override val name: String, override val desc: String) :
        MemberSignature() {
        override fun describe(): String {
            return "$name:$desc"
        }
    }
}
