package prilatia.net.optixapp.adapters

import prilatia.net.optixapp.dataModels.Property

/**
 * Every custom item passes -1 and true to OptionItem; highlight defaults to false.
 */
class CustomOptionItem(title: String, subtitle: String, var property: Property, var highlight : Boolean = false) : OptionItem(title, subtitle, -1, true)
