/*
 * Runs CapacityManager end to end against two in-memory H2 databases seeded from script files. The
 * database with id itsm holds cmdb_ci and cmdb_capacity, and the one with id ems holds the sms_
 * metric tables. Each test seeds rows and runs the manager with default options. It then compares
 * the manager's log messages and the cmdb_capacity table, read back as sorted text lines.
 */
package manager

import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.read.ListAppender

import constants.Constants

import java.sql.Connection
import java.sql.DriverManager
import java.sql.Timestamp
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID

import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.slf4j.LoggerFactory

import vo.config.ConnectionVO
import vo.config.OptionsVO

class CapacityManagerTest {

    /**
     * Truncated to whole seconds so the value read back from the database equals it, which
     * capacityRows relies on to print now.
     */
    private val referenceDt = Timestamp.valueOf(LocalDateTime.now().minusHours(1).truncatedTo(ChronoUnit.SECONDS))
    private val oldDt = Timestamp.valueOf("2000-01-01 00:00:00")

    private lateinit var itsm: ConnectionVO
    private lateinit var ems: ConnectionVO
    private lateinit var itsmConn: Connection
    private lateinit var emsConn: Connection

    private val logs = ListAppender<ILoggingEvent>()
    private val managerLogger = LoggerFactory.getLogger(CapacityManager::class.java) as Logger

    private fun database(id: String, script: String): Pair<ConnectionVO, Connection> {
        // The random UUID gives each test its own database. DB_CLOSE_DELAY=-1 keeps it alive
        // between connections until the SHUTDOWN in tearDown.
        val url = "jdbc:h2:mem:$id-${UUID.randomUUID()};MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1"
        val conn = DriverManager.getConnection(url, "sa", "")
        conn.createStatement().use { it.execute("RUNSCRIPT FROM '$script'") }
        return ConnectionVO(id, url, "sa", "") to conn
    }

    private fun insert(conn: Connection, table: String, vararg row: Any?) {
        // One placeholder per value, so a row must list every column of the table in order.
        val marks = row.joinToString(", ") { "?" }
        conn.prepareStatement("INSERT INTO $table VALUES ($marks)").use { statement ->
            row.forEachIndexed { index, value -> statement.setObject(index + 1, value) }
            statement.executeUpdate()
        }
    }

    private fun capacityRows(): List<String> {
        val rows = mutableListOf<String>()
        itsmConn.createStatement().use { statement ->
            val rs = statement.executeQuery(
                "SELECT ci_id, reference_dt, cpu_avg, memory_avg, disk_avg, mapping_id FROM cmdb_capacity ORDER BY ci_id, reference_dt"
            )
            while (rs.next()) {
                // Rows at referenceDt print as now, so the expected lines don't depend on the
                // clock.
                val time = if (rs.getTimestamp(2) == referenceDt) "now" else rs.getTimestamp(2).toString()
                rows.add("${rs.getString(1)} $time ${rs.getDouble(3)} ${rs.getDouble(4)} ${rs.getDouble(5)} ${rs.getString(6)}")
            }
        }
        return rows
    }

    private fun run(): List<String> {
        // Cleared first so the returned messages belong to this run only.
        logs.list.clear()
        CapacityManager(listOf(itsm, ems), OptionsVO()).executeManager()
        return logs.list.map { it.formattedMessage }
    }

    @BeforeEach
    fun setUp() {
        database("itsm", "stubs/itsm.sql").let { (vo, conn) -> itsm = vo; itsmConn = conn }
        database("ems", "stubs/ems.sql").let { (vo, conn) -> ems = vo; emsConn = conn }
        // Seeds an outdated CI0 capacity row, which the first test expects to be removed.
        insert(itsmConn, "cmdb_capacity", "CI0", oldDt, 1.0, 1.0, 1.0, "sms_100")
        logs.start()
        managerLogger.addAppender(logs)
    }

    @AfterEach
    fun tearDown() {
        managerLogger.detachAppender(logs)
        listOf(itsmConn, emsConn).forEach { conn ->
            conn.createStatement().use { it.execute("SHUTDOWN") }
        }
    }

    private fun serverData() {
        insert(itsmConn, "cmdb_ci", "CI1", "web01", "sms_101")
        // The single quote in CI'2 puts a quote inside an id. It also sorts before CI1, which
        // fixes the order of the expected lines.
        insert(itsmConn, "cmdb_ci", "CI'2", "app01", "sms_102")
        insert(itsmConn, "cmdb_ci", "CI3", "switch01", "nms_103")
        insert(itsmConn, "cmdb_ci", "CI4", "db01", "sms_104")
        // The oldDt memory value 99.0 for 101 must lose to the 41.5 at referenceDt.
        insert(emsConn, "sms_memory", oldDt, "101", 99.0)
        insert(emsConn, "sms_memory", referenceDt, "101", 41.5)
        insert(emsConn, "sms_memory", referenceDt, "102", 60.0)
        insert(emsConn, "sms_memory", referenceDt, "103", 10.0)
        insert(emsConn, "sms_cpu", referenceDt, "101", 12.25)
        insert(emsConn, "sms_cpu", referenceDt, "104", 80.0)
        insert(emsConn, "sms_disk", referenceDt, "102", 70.5)
    }

    @Test
    fun `sync writes one row per server CI with its newest averages and deletes old rows`() {
        serverData()

        run()

        // CI1 gets cpu 12.25 and memory 41.5, with 0.0 for its missing disk row. CI'2 gets memory
        // 60.0 and disk 70.5, with cpu 0.0. CI3 and CI4 yield no row, and CI0 is gone.
        assertEquals(
            listOf("CI'2 now 0.0 60.0 70.5 sms_102", "CI1 now 12.25 41.5 0.0 sms_101"),
            capacityRows()
        )
    }

    @Test
    fun `a second run at the same reference time changes nothing`() {
        serverData()
        run()
        // Puts the old CI0 row back, so the check below also shows that the failing run deletes
        // nothing.
        insert(itsmConn, "cmdb_capacity", "CI0", oldDt, 1.0, 1.0, 1.0, "sms_100")
        val before = capacityRows()

        val messages = run()

        assertTrue(Constants.ERROR.FAILED_DUPLICATE_PK.msg in messages)
        assertEquals(before, capacityRows())
        // Three rows: CI0 plus the two written by the first run.
        assertEquals(3, before.size)
    }

    @Test
    fun `an empty CI list or one without servers changes nothing`() {
        insert(emsConn, "sms_memory", referenceDt, "101", 41.5)

        val messages = run()

        assertTrue("No data has been queried." in messages)
        assertEquals(listOf("CI0 2000-01-01 00:00:00.0 1.0 1.0 1.0 sms_100"), capacityRows())

        // nms_101 shares the number 101 with the memory row, yet still produces no capacity row.
        insert(itsmConn, "cmdb_ci", "CI3", "switch01", "nms_101")
        run()
        assertEquals(listOf("CI0 2000-01-01 00:00:00.0 1.0 1.0 1.0 sms_100"), capacityRows())
    }
}
