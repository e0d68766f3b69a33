/*
 * Holds one article entry of an ArticlesGroup, with Gson-exposed text, image and link fields. Its
 * companion offers factories for a fixed sample article and an empty one.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose

class ArticleItem(
        @Expose val type: String,
        @Expose val title: String,
        @Expose val description: String?,
        @Expose val image: String?,
        @Expose val url: String?,
        @Expose val link_target: String?) : GroupItem() {

        companion object {
                const val TYPE_ARTICLE = "article"

                /**
                 * Returns a fixed sample article that has text but a null image, url and link
                 * target.
                 */
                fun test(): ArticleItem {
                        return ArticleItem(
                                type = "article",
                                title = "Test article",
                                description = "Hello world.",
                                image = null,
                                url = null,
                                link_target = null
                        )
                }

                /**
                 * Returns an article with an empty title and every optional field null; its type
                 * literal equals TYPE_ARTICLE.
                 */
                fun blank(): ArticleItem {
                        return ArticleItem(
                                type = "article",
                                title = "",
                                description = null,
                                image = null,
                                url = null,
                                link_target = null
                        )
                }
        }

        /**
         * Returns the image field unchanged, so the result is null whenever the item has no image.
         */
        fun getImageUrl(): String? {
                return this.image
        }
}
