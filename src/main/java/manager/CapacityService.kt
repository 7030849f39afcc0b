/*
 * Turns raw EMS rows into averages and joins them with server CIs. dataConversion maps rows to
 * DataAvgVO, and existDataMatching keeps the CIs whose mapping id contains an EMS list id.
 * setCapacityData then builds one CmdbCapacityVO per kept CI from the memory, CPU and disk lists,
 * matching by substring throughout.
 */
package manager

import constants.Constants

import java.sql.Timestamp

import org.slf4j.LoggerFactory

import vo.cmdb.CmdbCapacityVO
import vo.cmdb.CmdbSimpleVO
import vo.config.DataAvgVO

class CapacityService {

    private val logger = LoggerFactory.getLogger(this.javaClass)

    // mapping to DataAvgVO
    fun dataConversion(results: List<Map<String, Any>>): List<DataAvgVO> {
        val returnList = mutableListOf<DataAvgVO>()

        results.forEach { data ->
            val timestamp = results[0]["z_dt"] as Timestamp

            val returnData = DataAvgVO(
                referenceDt = timestamp,
                listId = data["z_listid"].toString(),
                avg = (data[Constants.DataColumn.AVG_XPCT.value] ?: data[Constants.DataColumn.AVG_XBUSYRATE.value]) as Double
            )

            returnList.add(returnData)
        }

        return returnList
    }

    // Leave only overlapping data between CmdbSimpleVO and DataAvgVO.
    fun existDataMatching(ciData: List<CmdbSimpleVO>, emsData: List<DataAvgVO>): List<CmdbSimpleVO> {
        val returnList = mutableListOf<CmdbSimpleVO>()

        // A CI is added once per matching EMS row. With mapping id sms-17, memory rows with list
        // ids 17 and 1 both match, so the CI is added twice.
        emsData.forEach { ems ->
            ciData.forEach { ci ->
                if (ci.mappingId.contains(ems.listId)) returnList.add(ci)
            }
        }

        return returnList
    }

    // Set data to be inserted into CMDB Capacity Table
    fun setCapacityData(
        mappingCis: List<CmdbSimpleVO>,
        memDataList: List<DataAvgVO>,
        cpuDataList: List<DataAvgVO>,
        diskDataList: List<DataAvgVO>
    ): List<CmdbCapacityVO> {

        // Every row takes the reference date of the first memory row; memDataList is never empty
        // here when mappingCis has entries, because mappingCis was matched against it.
        val capacityData: MutableList<CmdbCapacityVO> = mutableListOf()

        mappingCis.forEach { ci ->
            var cpuData: Double = 0.0
            var memData: Double = 0.0
            var diskData: Double = 0.0

            // The queried data is stored as memory data.
            memDataList.forEach { mem ->
                if (ci.mappingId.contains(mem.listId)) memData = mem.avg
            }

            // The queried data is stored as CPU data.
            cpuDataList.forEach { cpu ->
                if (ci.mappingId.contains(cpu.listId)) cpuData = cpu.avg
            }

            // The queried data is stored as disk data.
            diskDataList.forEach { disk ->
                if (ci.mappingId.contains(disk.listId)) diskData = disk.avg
            }

            // data is inserted into capacity Data.
            capacityData.add(
                CmdbCapacityVO(
                    ciId = ci.ciId,
                    referenceDt = memDataList[0].referenceDt,
                    cpuAvg = cpuData,
                    memoryAvg = memData,
                    diskAvg = diskData,
                    mappingId = ci.mappingId
                )
            )
        } // End mappingCis.forEach

        logger.info("Result size: ${capacityData.size}")
        if (logger.isDebugEnabled) {
            capacityData.forEachIndexed { index, result ->
                logger.debug("ROW [${String.format("%2s", index)}] ------------------------------------------------------------")
                logger.debug(result.toString())
                logger.debug("---------------------------------------------------------------------")
            }
        }

        return capacityData
    } // End fun setCapacityData
}
