/*
 * Holds the fixed names the job looks up: file names, connection ids matched against
 * ConnectionVO.id, asset tags searched for in CI mapping ids, query names passed to QueryProvider,
 * EMS result column names and failure log messages.
 */
package constants

object Constants {

    const val CONFIG_FILE = "configuration.yml"
    const val QUERY_FILE = "capacityQuery.xml"

    enum class Connection(val value: String) {
        ITSM("itsm"), EMS("ems")
    }

    enum class Asset(val value: String) {
        /**
         * CapacityManager acts only on SERVER, and it tests whether a mapping id contains this tag
         * rather than whether the two are equal.
         */
        SERVER("sms"), NETWORK("nms"), DATABASE("dbms")
    }

    enum class ERROR(val msg: String) {
        CONFIG_FILE_NOT_FOUND("Configuration file does not exist"),
        FAILED_GET_CONNECTION("Failed to get connection"),
        FAILED_GET_OPTIONS("Failed to get options"),
        FAILED_EXECUTE_QUERY("Failed to execute query"),
        FAILED_CLOSE_CONNECTION("Failed to close connection"),
        FAILED_DUPLICATE_PK("Failed to Duplicated primary key"),
        NOT_FOUND_QUERY("Query does not exist")
    }

    enum class Query(val value: String) {
        CI_LIST("ciMappingIdNotNullList"),
        DELETE_CAPACITY("deleteOldCapacityData"),
        INSERT_CAPACITY("insertCapacityData"),
        SELECT_CAPACITY("selectCapacityData"),

        SMS_MEMORY_DATA("smsMemoryData"), SMS_CPU_DATA("smsCPUData"), SMS_DISK_DATA("smsDiskData"),
    }

    enum class DataColumn(val value: String) {
        AVG_XPCT("avg_xpct"),
        AVG_XBUSYRATE("avg_xbusyrate")
    }

    enum class Encryptor(val value: String){
        ALGORITHM("PBEWithMD5AndDES"),
        KEY("ENCRYPTOR_KEY_PLACEHOLDER")
    }
}
