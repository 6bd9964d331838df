package encryptionschema

import app.di.KeyValueRepository

/**
 * The account's encryption schema ("v5" once moved to the new encryption), as the account sync stores it.
 */
class SchemaVersionRepository(private val keyValueRepository: KeyValueRepository) {

    fun getVersion(): String? = keyValueRepository.getString("feature_toggle_encryption_schema", null)
}
