/*
 * Opens a JDBC connection through DriverManager from a connection entry's url, username and
 * password. An SQLException is logged with the entry id and becomes null.
 */
package provider

import constants.Constants

import java.sql.Connection
import java.sql.DriverManager
import java.sql.SQLException

import org.slf4j.LoggerFactory

import vo.config.ConnectionVO

class DBConnection {

    private val logger = LoggerFactory.getLogger(this.javaClass)

    fun getConnection(config: ConnectionVO): Connection? {
        return try {
            DriverManager.getConnection(config.url, config.username, config.password)
        } catch (e: SQLException) {
            logger.error("${Constants.ERROR.FAILED_GET_CONNECTION.msg}: ${config.id}", e)
            // Callers must treat null as "no connection" and stop.
            null
        }
    }
}
