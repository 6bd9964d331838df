package aws

/**
 * Told the name of the region picked in a RegionPickerDialog, such as "eu-west-1".
 */
interface RegionListener {
    fun onRegionSelected(regionName: String)
}
