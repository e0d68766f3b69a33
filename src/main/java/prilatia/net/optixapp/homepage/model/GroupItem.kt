/*
 * Empty open base class that gives the different item classes one shared supertype.
 */
package prilatia.net.optixapp.homepage.model

open class GroupItem {
}
