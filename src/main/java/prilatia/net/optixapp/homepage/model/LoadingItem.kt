/*
 * Item class with no data of its own; it is the element type of LoadingGroup.items.
 */
package prilatia.net.optixapp.homepage.model

class LoadingItem : GroupItem()
