package prilatia.net.optixapp.dataModels

import com.google.gson.annotations.Expose

/**
 * A stripped-down custom property holding only a label and its properties.
 */
class CustomPropertySimple(
    @Expose val label: String,
    @Expose val properties: List<PropertySimple>)
