/*
 * Copies server capacity averages from the EMS database into the ITSM database. executeManager
 * reads CIs from ITSM and keeps those whose mapping id contains the server tag. It then fetches
 * memory, CPU and disk averages from EMS and lets CapacityService match and merge them into
 * CmdbCapacityVO rows. Those rows are inserted, and rows older than the configured age are
 * deleted, in one ITSM transaction that commits only when both steps succeed.
 */
package manager

import constants.Constants

import java.sql.Connection
import java.time.LocalDate

import org.slf4j.LoggerFactory

import provider.DBConnection
import provider.SqlExecutor
import provider.sql.QueryProvider

import vo.cmdb.CmdbCapacityVO
import vo.cmdb.CmdbSimpleVO
import vo.config.ConnectionVO
import vo.config.DataAvgVO
import vo.config.OptionsVO

class CapacityManager(
    private val config: List<ConnectionVO>,
    private val options: OptionsVO
) {

    private val logger = LoggerFactory.getLogger(this.javaClass)

    private val queryProvider: QueryProvider
    private val sqlExecutor: SqlExecutor
    private val capacityService: CapacityService

    private val itsmConnection: ConnectionVO
    private val emsConnection: ConnectionVO

    companion object {
        /**
         * Shared by every CapacityManager; execute takes a new JDBC connection from it for each
         * write transaction.
         */
        val dbConnection = DBConnection()
    }

    init {
        queryProvider = QueryProvider()
        sqlExecutor = SqlExecutor()
        capacityService = CapacityService()

        // first throws NoSuchElementException when no ConnectionVO has the id, so a config lacking
        // itsm or ems fails at construction.
        itsmConnection = getConnection(Constants.Connection.ITSM.value)
        emsConnection = getConnection(Constants.Connection.EMS.value)
    }

    fun executeManager() {
        logger.info(" Running --------------------------------------------------------------")

        // Synchronized cmdb data is queried.
        val cmdbCis = sqlExecutor.executeQuery(itsmConnection, queryProvider.getQuery(Constants.Query.CI_LIST.value))
        // An empty CI list ends the run without querying EMS or writing anything.
        if (cmdbCis.size != 0) {
            logger.info("Data synchronization is complete.")

            // Extract only servers from the list of queried CIs.
            val capacityData = mappingIdExtract(cmdbCis)

            // The queried data is inserted into the DB.
            if (capacityData.isNotEmpty() && this.execute(capacityData)) logger.info("Data synchronization is complete.")

        } else {
            logger.warn("No data has been queried.")
        }
    }

    private fun getConnection(type: String): ConnectionVO {
        return config.first { it.id == type }
    }

    private fun mappingIdExtract(cmdbCis: MutableList<MutableMap<String, Any>>): List<CmdbCapacityVO> {

        // Only server CIs are collected from the queried list.
        val serverList = mutableListOf<CmdbSimpleVO>()

        // mapping_id is cast to String, so a null or non-string value throws. The other fields go
        // through toString, which turns a missing value into the text null.
        cmdbCis.forEach { ciData ->
            val mappingId = ciData["mapping_id"] as String

            when {
                mappingId.contains(Constants.Asset.SERVER.value) -> {
                    serverList
                        .add(
                            CmdbSimpleVO(
                                ciId = ciData["ci_id"].toString(),
                                ciName = ciData["ci_name"].toString(),
                                mappingId = ciData["mapping_id"].toString()
                            )
                        )
                }
            }
        }

        return cmdbDataMapping(serverList)
    }

    /**
     * The mapping id of the first CI picks the queries for the whole list; after mappingIdExtract
     * every entry is a server. An empty list returns before any EMS query.
     */
    private fun cmdbDataMapping(ciData: List<CmdbSimpleVO>): List<CmdbCapacityVO> {

        // Datatypes are distinguished by mapping IDs among the list of CIs
        val mappingId = ciData.firstOrNull()?.mappingId ?: return emptyList()

        // Extracts memory, CPU, and disk information of the queried device.
        val memResults = getMemData(mappingId)
        val cpuResults = getCPUData(mappingId)
        val diskResults = getDiskData(mappingId)

        // Only CIs matched by at least one memory row are kept, so a server with CPU or disk data
        // but no memory data gets no capacity row.
        val mappingCis = capacityService.existDataMatching(ciData, memResults)

        return capacityService.setCapacityData(mappingCis, memResults, cpuResults, diskResults)
    }

    // Extracts memory information of the queried device.
    private fun getMemData(mappingId: String): List<DataAvgVO> {
        var queryName = ""
        // Only a server mapping id selects a query here; getCPUData and getDiskData repeat the
        // same pattern.
        when {
            mappingId.contains(Constants.Asset.SERVER.value) -> {
                queryName = Constants.Query.SMS_MEMORY_DATA.value
            }
        }
        val memResults =
            sqlExecutor.executeQuery(emsConnection, queryProvider.getQuery(queryName))
        return capacityService.dataConversion(memResults)
    }

    // Extracts CPU information of the queried device.
    private fun getCPUData(mappingId: String): List<DataAvgVO> {
        var queryName = ""
        when {
            mappingId.contains(Constants.Asset.SERVER.value) -> {
                queryName = Constants.Query.SMS_CPU_DATA.value
            }
        }
        val cpuResults =
            sqlExecutor.executeQuery(emsConnection, queryProvider.getQuery(queryName))
        return capacityService.dataConversion(cpuResults)
    }

    // Extracts disk information of the queried device.
    private fun getDiskData(mappingId: String): List<DataAvgVO> {
        var queryName = ""
        when {
            mappingId.contains(Constants.Asset.SERVER.value) -> {
                queryName = Constants.Query.SMS_DISK_DATA.value
            }
        }
        val diskResults =
            sqlExecutor.executeQuery(emsConnection, queryProvider.getQuery(queryName))
        return capacityService.dataConversion(diskResults)
    }

    private fun insertCapacityData(capacityData: List<CmdbCapacityVO>, conn: Connection): Boolean {
        var isSuccess: Boolean = false

        val dataExist = this.selectCapacityData(capacityData)

        // Inserts only when no row exists yet for these CI ids and this reference date. A rerun
        // for the same day therefore logs the duplicate-key message and returns false, and that
        // result also skips the delete.
        if (dataExist == 0) {
            val sql: String = queryProvider.getQuery(Constants.Query.INSERT_CAPACITY.value)

            val valueArrayList = mutableListOf<List<Any?>>()

            capacityData.forEach {
                val obj = mutableListOf<Any?>()

                // executeBatch takes one positional list per row, so this order must follow the
                // placeholders of the insertCapacityData query.
                obj.add(it.ciId)
                obj.add(it.referenceDt)
                obj.add(it.cpuAvg)
                obj.add(it.memoryAvg)
                obj.add(it.diskAvg)
                obj.add(it.mappingId)

                valueArrayList.add(obj)
            }

            isSuccess = sqlExecutor.executeBatch(conn, sql, valueArrayList)
            // Indexing [0] relies on execute being called only with a non-empty list; every row
            // shares one reference date.
            if (isSuccess) logger.info("${capacityData[0].referenceDt} Data Save Complete.")
            else logger.error(Constants.ERROR.FAILED_EXECUTE_QUERY.msg)
        } else {
            logger.error(Constants.ERROR.FAILED_DUPLICATE_PK.msg)
        }

        return isSuccess
    }

    private fun selectCapacityData(capacityData: List<CmdbCapacityVO>): Int {
        val data = mutableSetOf<Any?>()

        capacityData.forEach { data.add(it.ciId) }

        // Runs on its own ITSM connection, outside the transaction of execute. The set drops
        // repeated CI ids before they reach the query.
        val rows = sqlExecutor.executeQuery(
            itsmConnection, queryProvider.getQuery(
                Constants.Query.SELECT_CAPACITY.value, data,
                capacityData[0].referenceDt
            )
        )

        return rows.size
    }

    private fun deleteOldCapacityData(conn: Connection): Boolean {
        val sql: String = queryProvider.getQuery(Constants.Query.DELETE_CAPACITY.value)

        // The cut-off is today minus deleteDate days; with deleteDate 30 it is the date 30 days
        // before the run. A null deleteDate passes a null parameter.
        val date = options.deleteDate?.let { LocalDate.now().minusDays(it) }

        val valueArray = mutableListOf<List<Any?>>()
        valueArray.add(mutableListOf(date))

        // A one-row batch on conn, so the delete joins the insert's uncommitted transaction.
        val isSuccess: Boolean = sqlExecutor.executeBatch(conn, sql, valueArray)

        when {
            isSuccess -> logger.info("Data Delete prior to $date days completed.")
            else -> logger.error(Constants.ERROR.FAILED_EXECUTE_QUERY.msg)
        }

        return isSuccess
    }

    private fun execute(capacityData: List<CmdbCapacityVO>): Boolean {
        // insert, delete, commit post connection
        var isSuccess = false
        // A null connection skips the whole block, and execute returns false.
        val conn: Connection? = dbConnection.getConnection(itsmConnection)

        conn?.let { _conn ->
            try {
                // With auto-commit off, the insert and delete form one unit, and commit runs only
                // when both returned true.
                _conn.autoCommit = false

                isSuccess = this.insertCapacityData(capacityData, _conn)

                if (isSuccess) isSuccess = this.deleteOldCapacityData(_conn)
                if (isSuccess) _conn.commit()
            } catch (e: Exception) {
                logger.error(Constants.ERROR.FAILED_EXECUTE_QUERY.msg, e)
                isSuccess = false
                // Any exception in insert, delete or commit rolls back and reports failure;
                // finally closes the connection in every case.
                _conn.rollback()
            } finally {
                _conn.close()
            }
        }
        return isSuccess
    }
}
