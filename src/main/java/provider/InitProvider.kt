/*
 * Loads the YAML configuration into a ConfigurationVO in three guarded steps: parse the file, bind
 * and decrypt the connections, then bind the options. Each step runs through read, so the first
 * failure is logged and ends the load with null.
 */
package provider

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.fasterxml.jackson.module.kotlin.convertValue
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

import constants.Constants

import java.io.File

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor
import org.slf4j.LoggerFactory

import vo.config.ConfigurationVO
import vo.config.ConnectionVO
import vo.config.OptionsVO

/**
 * Reads the configuration file; each connection's password is decrypted with Constants.Encryptor.
 * Returns null, after logging why, when the file or its entries can't be used.
 */
class InitProvider(private val configFile: String = Constants.CONFIG_FILE) {

    private val logger = LoggerFactory.getLogger(this.javaClass)

    /**
     * The Kotlin module lets Jackson fill the constructor-only data classes.
     */
    private val mapper = ObjectMapper(YAMLFactory()).registerKotlinModule()

    fun getConfiguration(): ConfigurationVO? {
        val file = File(configFile)
        if (!file.exists()) {
            logger.error(Constants.ERROR.CONFIG_FILE_NOT_FOUND.msg)
            return null
        }

        val root = read(Constants.ERROR.FAILED_GET_CONNECTION) { mapper.readTree(file) } ?: return null
        val connections = read(Constants.ERROR.FAILED_GET_CONNECTION) {
            // required throws when the connections key is absent. A single password that fails to
            // decrypt drops the whole configuration.
            mapper.convertValue<List<ConnectionVO>>(root.required("connections"))
                .map { it.copy(password = decrypt(it.password)) }
        } ?: return null
        val options = read(Constants.ERROR.FAILED_GET_OPTIONS) {
            // The options key may be left out, in which case OptionsVO's defaults apply.
            root.get("options")?.let { mapper.convertValue<OptionsVO>(it) } ?: OptionsVO()
        } ?: return null

        return ConfigurationVO(connections, options)
    }

    /**
     * Any exception from block is logged under the given error and becomes null, which callers
     * read as failure.
     */
    private fun <T> read(error: Constants.ERROR, block: () -> T): T? {
        return try {
            block()
        } catch (e: Exception) {
            logger.error(error.msg, e)
            null
        }
    }

    /**
     * A fresh encryptor is built for each password, set with the algorithm and key from Constants.
     */
    private fun decrypt(password: String): String {
        val encryptor = StandardPBEStringEncryptor()
        encryptor.setAlgorithm(Constants.Encryptor.ALGORITHM.value)
        encryptor.setPassword(Constants.Encryptor.KEY.value)
        return encryptor.decrypt(password)
    }
}
