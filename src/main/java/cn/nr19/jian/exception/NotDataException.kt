/*
 * Exception that hands its nullable message straight to Exception and adds no fields.
 */
package cn.nr19.jian.exception

/**
 * 不是预期的数据
 */
class NotDataException(message: String?) : Exception(message) {
    companion object
}
