/*
 * JVM entry point published as EmsCapacityMainKt; it ignores its arguments and runs one launcher
 * pass.
 */
@file:JvmName("EmsCapacityMainKt")

fun main(args: Array<String>) {
    EmsCapacityMain().launcher()
}
