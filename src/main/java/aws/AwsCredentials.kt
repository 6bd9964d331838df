package aws

/**
 * What the cloud storage key form holds: the access key, its secret, the region name and an
 * optional bucket to open straight away (blank for a list of the account's buckets).
 */
data class AwsCredentials(
    val accessKey: String,
    val secretToken: String,
    val region: String,
    val specificBucket: String
)
