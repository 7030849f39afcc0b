package provider

import constants.Constants

import java.sql.Connection
import java.sql.SQLException

import org.slf4j.LoggerFactory

import vo.config.ConnectionVO

class SqlExecutor {

    private val logger = LoggerFactory.getLogger(this.javaClass)

    private val dbConnection = DBConnection()

    /**
     * Runs a query on its own connection. Each row maps column labels to values; null values are
     * left out.
     */
    fun executeQuery(config: ConnectionVO, sql: String): MutableList<MutableMap<String, Any>> {
        val rows = mutableListOf<MutableMap<String, Any>>()
        val conn = dbConnection.getConnection(config) ?: return rows

        try {
            conn.createStatement().use { statement ->
                val resultSet = statement.executeQuery(sql)
                val meta = resultSet.metaData
                while (resultSet.next()) {
                    val row = mutableMapOf<String, Any>()
                    for (i in 1..meta.columnCount) {
                        resultSet.getObject(i)?.let { row[meta.getColumnLabel(i)] = it }
                    }
                    rows.add(row)
                }
            }
        } catch (e: SQLException) {
            logger.error(Constants.ERROR.FAILED_EXECUTE_QUERY.msg, e)
            rows.clear()
        } finally {
            try {
                conn.close()
            } catch (e: SQLException) {
                logger.error(Constants.ERROR.FAILED_CLOSE_CONNECTION.msg, e)
            }
        }
        return rows
    }

    /**
     * Runs one prepared statement as a batch on the caller's connection, one inner list of
     * parameters per row. The caller commits and closes.
     */
    fun executeBatch(conn: Connection, sql: String, values: List<List<Any?>>): Boolean {
        return try {
            conn.prepareStatement(sql).use { statement ->
                values.forEach { row ->
                    row.forEachIndexed { index, value -> statement.setObject(index + 1, value) }
                    statement.addBatch()
                }
                statement.executeBatch()
            }
            true
        } catch (e: SQLException) {
            logger.error(Constants.ERROR.FAILED_EXECUTE_QUERY.msg, e)
            false
        }
    }
}
