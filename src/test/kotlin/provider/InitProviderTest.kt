/*
 * Checks InitProvider against YAML files written to a temporary directory. Passwords are encrypted
 * by calling StringEncryptor.main and capturing what it prints.
 */
package provider

import constants.Constants

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class InitProviderTest {

    @TempDir
    lateinit var dir: File

    private fun encrypt(vararg args: String): String {
        val out = ByteArrayOutputStream()
        val console = System.out
        // System.out is redirected to a buffer and restored in finally, even when main throws.
        System.setOut(PrintStream(out, true))
        try {
            StringEncryptor.main(arrayOf(*args))
        } finally {
            System.setOut(console)
        }
        return out.toString().trim()
    }

    /**
     * The file has no options key, so the defaults of OptionsVO are expected.
     */
    private fun configuration(password: String): File = File(dir, Constants.CONFIG_FILE).apply {
        writeText(
            """
            connections:
              - id: itsm
                url: jdbc:h2:mem:itsm
                username: sa
                password: $password
            """.trimIndent()
        )
    }

    @Test
    fun `a password encrypted by StringEncryptor is decrypted for the connection`() {
        val encrypted = encrypt("s3cret", Constants.Encryptor.KEY.value)

        val config = InitProvider(configuration(encrypted).path).getConfiguration()!!

        assertEquals("s3cret", config.connections.single().password)
        assertEquals(30L, config.options.deleteDate)
    }

    @Test
    fun `a password that is not an encrypted text is refused`() {
        // A plain text password makes decryption throw, which read turns into a null
        // configuration.
        assertNull(InitProvider(configuration("s3cret").path).getConfiguration())
    }

    @Test
    fun `a missing configuration file gives no configuration`() {
        // The file is never written, so it does not exist.
        assertNull(InitProvider(File(dir, Constants.CONFIG_FILE).path).getConfiguration())
    }

    @Test
    fun `StringEncryptor asks for the text and the key`() {
        // Given only the text and no key, main prints a prompt instead of an encrypted result.
        assertTrue(encrypt("s3cret").startsWith("String for encryption must be inserted"))
    }
}
