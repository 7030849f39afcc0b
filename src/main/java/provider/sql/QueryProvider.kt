package provider.sql

import constants.Constants

import java.sql.Timestamp
import java.util.Properties

import org.slf4j.LoggerFactory

/**
 * Serves the named SQL of Constants.QUERY_FILE, a properties XML file on the classpath.
 */
class QueryProvider {

    private val logger = LoggerFactory.getLogger(this.javaClass)

    private val queries = Properties().apply {
        QueryProvider::class.java.getResourceAsStream("/${Constants.QUERY_FILE}")?.use { loadFromXML(it) }
    }

    fun getQuery(name: String): String {
        return queries.getProperty(name) ?: run {
            logger.error("${Constants.ERROR.NOT_FOUND_QUERY.msg}: $name")
            ""
        }
    }

    /**
     * The query with the ids and the reference time written in as quoted literals, for its two %s.
     */
    fun getQuery(name: String, ids: Collection<Any?>, referenceDt: Timestamp): String {
        return getQuery(name).format(ids.joinToString(", ") { quote(it) }, quote(referenceDt))
    }

    private fun quote(value: Any?): String = "'" + value.toString().replace("'", "''") + "'"
}
