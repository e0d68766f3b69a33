/*
 * Empty interface that every feed click listener extends.
 */
package prilatia.net.optixapp.feed.model

interface FeedActionListener
