/*
 * Builds a scrollable "explore" menu from the list returned by AppSetup.getXploreMenu(), inflating
 * one tile per entry and, for entries with sub items, a drop-down of sub rows that opens and
 * closes with a height animation and a rotating arrow. onViewCreated prepares the two arrow
 * rotations, then populateItems sets the shared sub-row size and lays the tiles out in a single
 * column on phones or two columns on tablets, calling createItemView for each tile. Taps go
 * through handleItemClick, which hands web view and URI entries to the hosting HomeActivity. One
 * isAnimating flag is shared by every tile.
 */
package co.evrato.fancompanion.ui.navigation.menu

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.lvis.AppSetup
import co.evrato.fancompanion.services.analytics.AnalyticsTracking
import co.evrato.fancompanion.ui.HomeActivity
import co.evrato.mercury.tools.AnimationTools
import co.evrato.mercury.tools.PrefsTools
import co.evrato.mercury.tools.UrlTools
import com.squareup.picasso.Picasso

class XploreMenuFragment : Fragment() {

    /**
     * Shared by every tile: true from a resize animation's start callback until its end callback,
     * and while it is true, taps on any expandable tile are ignored.
     */
    var isAnimating = false

    /**
     * Pixel height of one sub row, set in populateItems before any tile is built; createItemView
     * reads it to size sub rows and to compute the drop-down's full height.
     */
    var subItemHeight: Int = 0
    /**
     * Shared MATCH_PARENT by subItemHeight params given to every sub row, so populateItems must
     * run before createItemView.
     */
    lateinit var subItemParams: LinearLayout.LayoutParams
    /**
     * Holds only the most recently started resize; each tap replaces it with a new instance.
     */
    lateinit var resizeAnimation: AnimationTools.ResizeAnimation

    /**
     * Turns the arrow from 0 to 180 degrees about its own centre; with fillAfter set in
     * onViewCreated it stays at 180 after expanding.
     */
    private val expandAnimation: Animation = RotateAnimation(
            0f, 180f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
    )
    /**
     * The reverse turn, 180 back to 0, used when a drop-down collapses.
     */
    private val collapseAnimation: Animation = RotateAnimation(
            180f, 0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
    )

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_menu_xplore, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Empties the item container so populateItems always starts from no children.
        requireView().findViewById<LinearLayout>(R.id.items).removeAllViews()

        // Both rotations share the resize duration and a linear interpolator, so the arrow
        // finishes turning when the drop-down finishes resizing.
        expandAnimation.duration = ANIMATION_DURATION.toLong()
        expandAnimation.fillAfter = true
        expandAnimation.isFillEnabled = true
        expandAnimation.interpolator = LinearInterpolator()
        collapseAnimation.duration = ANIMATION_DURATION.toLong()
        collapseAnimation.fillAfter = true
        collapseAnimation.isFillEnabled = true
        collapseAnimation.interpolator = LinearInterpolator()
        populateItems()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun populateItems() {

        //create list of all elements
        val menuItems: List<AppSetup.XploreMenuItem> = try {
            // Any exception while reading the menu yields an empty list, so the fragment shows no
            // tiles rather than failing.
            AppSetup.getXploreMenu()
        } catch (e: Exception) {
            ArrayList()
        }

        //set global params
        subItemHeight = resources.getDimensionPixelSize(R.dimen.xplore_menu_sub_item_height)
        subItemParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                subItemHeight
        )

        //check for secret items
        val showHidden = PrefsTools.readString("key_menu_show_hidden_elements")
        // Only a stored value that parses as "true", ignoring case, reveals secret items; a
        // missing, empty or other value leaves them hidden.
        val showHiddenFlag =
                !TextUtils.isEmpty(showHidden) && java.lang.Boolean.parseBoolean(showHidden)

        // Phones stack every tile in the existing container; tablets switch it to horizontal and
        // fill two vertical columns.
        if (!RMApplication.isTablet) {
            //mobile view
            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.bottomMargin = resources.getDimensionPixelSize(R.dimen.margin_large)

            for (i in menuItems.indices) {
                val menuItem = menuItems[i]
                // Secret items are added only when the hidden-elements preference is on.
                if (!menuItem.secret || showHiddenFlag) {
                    val itemView = createItemView(menuItem)
                    requireView().findViewById<LinearLayout>(R.id.items).addView(itemView, params)
                }
            }
        } else {
            //skip secret items unless hidden elements are shown
            val visibleItems = menuItems.filter { !it.secret || showHiddenFlag }

            // Tablet path: secret items are filtered first, so the round-robin split below counts
            // only the tiles actually shown.
            val dimenMenuItemTabletBetweenItems: Int =
                    resources.getDimensionPixelSize(R.dimen.margin_large)
            val dimenMenuItemTabletSideMargins =
                    resources.getDimensionPixelSize(R.dimen.padding_xx_large)
            val padding = resources.getDimensionPixelSize(R.dimen.padding_xx_large)

            requireView().findViewById<LinearLayout>(R.id.items).orientation =
                    LinearLayout.HORIZONTAL
            requireView().findViewById<LinearLayout>(R.id.items).setPadding(
                    padding,
                    padding,
                    padding,
                    padding
            )

            val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.bottomMargin = dimenMenuItemTabletBetweenItems

            //create two columns programmatically
            val COLMUSN_COUNT = 2
            for (j in 0 until COLMUSN_COUNT) {
                val column = LinearLayout(context)
                column.orientation = LinearLayout.VERTICAL
                val rightPadding: Int =
                        if (j == COLMUSN_COUNT - 1)
                            0
                        else
                            dimenMenuItemTabletSideMargins
                // Width 0 with weight 1/2 gives each column half of the row; only the last column
                // drops its right margin, so the gap appears only between columns.
                val paramsCol = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        (1f) / COLMUSN_COUNT
                )
                paramsCol.rightMargin = rightPadding

                //add views to  columns item by item
                var index = j
                while (index < visibleItems.size) {
                    if (index < visibleItems.size) {
                        val itemView = createItemView(visibleItems[index])
                        column.addView(itemView, params)
                    }
                    index = index + COLMUSN_COUNT
                }

                requireView().findViewById<LinearLayout>(R.id.items).addView(column, paramsCol)
            }
        }
    }


    private fun createItemView(item: AppSetup.XploreMenuItem): View {
        // Inflated without a parent; the caller supplies layout params when adding it.
        val itemView = View.inflate(context, R.layout.menu_xplore_item, null)

        //pull the sub items container up by the tile image padding
        val itemImageHeight = resources.getDimension(
                R.dimen.theme_global_xplore_tile_image_padding_dimen
        )
        (itemView.findViewById<LinearLayout>(R.id.exploreSubItemsContainer).layoutParams as LinearLayout.LayoutParams)
                .setMargins(0, -1 * itemImageHeight.toInt(), 0, 0)

        // Tiles start collapsed. The click handler reads this visibility to choose between expand
        // and collapse.
        itemView.findViewById<LinearLayout>(R.id.exploreSubItemsContainer).visibility = View.GONE
        itemView.findViewById<RelativeLayout>(R.id.exploreClickableLayout).setOnClickListener {
            if (item.subItems != null) {
                //expand or collapse the sub items
                if (isAnimating)
                    return@setOnClickListener
                // Full drop-down height is one extra pixel per row over the sub-row height. For
                // example, 3 sub items at 48 px gives 3 * 49 = 147 px.
                val endHeight = item.subItems.size * (subItemHeight + 1)
                if (itemView.findViewById<LinearLayout>(R.id.exploreSubItemsContainer).visibility != View.VISIBLE) {
                    //expand
                    resizeAnimation = AnimationTools.ResizeAnimation(
                            itemView.findViewById<LinearLayout>(R.id.exploreSubItemsContainer),
                            endHeight,
                            0
                    )
                    resizeAnimation.duration = ANIMATION_DURATION.toLong()
                    itemView.findViewById<LinearLayout>(R.id.exploreSubItemsContainer).startAnimation(
                            resizeAnimation
                    )
                    // The animation only begins on the next draw, so the listener attached after
                    // startAnimation still receives onAnimationStart. The container is made
                    // visible there so it shows while it grows.
                    resizeAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {
                            itemView.findViewById<LinearLayout>(R.id.exploreSubItemsContainer).visibility =
                                    View.VISIBLE
                            isAnimating = true
                        }

                        override fun onAnimationEnd(animation: Animation) {
                            isAnimating = false
                        }

                        override fun onAnimationRepeat(animation: Animation) {

                        }
                    })
                    itemView.findViewById<ImageView>(R.id.exploreItemExpandIcon).startAnimation(
                            expandAnimation
                    )
                } else {
                    //collapse
                    resizeAnimation = AnimationTools.ResizeAnimation(
                            itemView.findViewById<LinearLayout>(R.id.exploreSubItemsContainer),
                            0,
                            endHeight
                    )
                    resizeAnimation.duration = ANIMATION_DURATION.toLong()
                    itemView.findViewById<LinearLayout>(R.id.exploreSubItemsContainer).startAnimation(
                            resizeAnimation
                    )
                    resizeAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {
                            isAnimating = true
                        }

                        override fun onAnimationEnd(animation: Animation) {
                            itemView.findViewById<LinearLayout>(R.id.exploreSubItemsContainer).visibility =
                                    View.GONE
                            isAnimating = false
                        }

                        override fun onAnimationRepeat(animation: Animation) {

                        }
                    })
                    itemView.findViewById<ImageView>(R.id.exploreItemExpandIcon).startAnimation(
                            collapseAnimation
                    )
                }
            } else {
                //handle simple item click
                handleItemClick(item as AppSetup.MenuItem)
                val caption = item.caption
                RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getExploreClick(caption!!))
            }
        }

        // "editorial" and "playalong" get their own tile backgrounds; "other" and any unmatched
        // type share the media background.
        when (item.content_type) {
            EXPLORE_CONTENT_TYPE_EDITORIAL -> itemView.findViewById<LinearLayout>(R.id.exploreTileBackground).setBackgroundResource(R.drawable.theme_menu_xplore_editorial_tile_background_image)
            EXPLORE_CONTENT_TYPE_PLAYALONG -> itemView.findViewById<LinearLayout>(R.id.exploreTileBackground).setBackgroundResource(R.drawable.theme_menu_xplore_interactive_tile_background_image)
            EXPLORE_CONTENT_TYPE_OTHER -> itemView.findViewById<LinearLayout>(R.id.exploreTileBackground).setBackgroundResource(R.drawable.theme_menu_xplore_media_tile_background_image)
            else -> itemView.findViewById<LinearLayout>(R.id.exploreTileBackground).setBackgroundResource(R.drawable.theme_menu_xplore_media_tile_background_image)
        }

        val expand = itemView.findViewById<View>(R.id.exploreItemExpandIcon) as ImageView
        // The arrow shows only for tiles that have a sub-item list.
        expand.visibility = if (item.subItems != null) View.VISIBLE else View.GONE
        val text = itemView.findViewById<View>(R.id.exploreItemText) as TextView
        text.text = item.caption

        val img = itemView.findViewById<View>(R.id.exploreItemBackground) as ImageView
        // Loads the tile image into the background view, passing the URL through UrlTools.fixUrl
        // first.
        Picasso.with(activity)
                .load(UrlTools.fixUrl(item.image)).into(img)

        var i = 0
        if (item.subItems != null) {
            for (subItem in item.subItems) {
                val subItemView = View.inflate(context, R.layout.menu_xplore_sub_item, null)
                // The first sub row hides its divider, so dividers appear only between rows.
                if (i == 0)
                    subItemView.findViewById<View>(R.id.exploreSubItemDivider).visibility = View.GONE
                i++
                val subText = subItemView.findViewById<TextView>(R.id.exploreSubItemText)
                subText.text = subItem.caption
                // Sub rows track the click and then open through the same handleItemClick path as
                // plain tiles, so their caption must also be non-null.
                subItemView.setOnClickListener {
                    val caption = subItem.caption
                    RMApplication.sGlobalAnalyticsTracker.track(
                            AnalyticsTracking.getExploreClick(
                                    caption!!
                            )
                    )
                    handleItemClick(subItem)
                }

                // Picks the drop-down background by the parent's content type, with the same
                // fallback as the tile. It is set only inside this loop, so a tile with no sub
                // items keeps the layout's container background.
                when (item.content_type) {
                    EXPLORE_CONTENT_TYPE_EDITORIAL -> itemView.findViewById<LinearLayout>(R.id.exploreSubItemsContainer).setBackgroundResource(R.drawable.theme_menu_xplore_editorial_tile_drop_down_background_image)
                    EXPLORE_CONTENT_TYPE_PLAYALONG -> itemView.findViewById<LinearLayout>(R.id.exploreSubItemsContainer).setBackgroundResource(R.drawable.theme_menu_xplore_interactive_tile_drop_down_background_image)
                    EXPLORE_CONTENT_TYPE_OTHER -> itemView.findViewById<LinearLayout>(R.id.exploreSubItemsContainer).setBackgroundResource(R.drawable.theme_menu_xplore_media_tile_drop_down_background_image)
                    else -> itemView.findViewById<LinearLayout>(R.id.exploreSubItemsContainer).setBackgroundResource(R.drawable.theme_menu_xplore_media_tile_drop_down_background_image)
                }

                itemView.findViewById<LinearLayout>(R.id.exploreSubItemsContainer).addView(
                        subItemView,
                        subItemParams
                )
            }
        }
        return itemView
    }

    /**
     * Requires the fragment to be attached to a HomeActivity, since the cast and the !! fail
     * otherwise. Item types other than "webview" and "uri" do nothing.
     */
    private fun handleItemClick(item: AppSetup.MenuItem) {
        val activity = activity as HomeActivity?
        if (EXPLORE_ITEM_TYPE_WEB_VIEW == item.type) {
            // Builds a new MenuItem for openMenuItem: the item's uri becomes webviewUrl, the type
            // string is also used as the caption, and the target is copied.
            val copyItem = AppSetup.MenuItem()
            copyItem.type = item.type
            copyItem.webviewUrl = item.uri
            copyItem.caption = item.type
            copyItem.target = item.target
            activity!!.openMenuItem(copyItem)
        } else if (EXPLORE_ITEM_TYPE_URI == item.type) {
            activity!!.openAnyURI(item.uri)
        }
    }

    companion object {

        /**
         * Matched against MenuItem.type in handleItemClick.
         */
        const val EXPLORE_ITEM_TYPE_WEB_VIEW = "webview"
        const val EXPLORE_ITEM_TYPE_URI = "uri"
        /**
         * Matched against content_type to choose tile and drop-down backgrounds.
         */
        const val EXPLORE_CONTENT_TYPE_EDITORIAL = "editorial"
        const val EXPLORE_CONTENT_TYPE_PLAYALONG = "playalong"
        const val EXPLORE_CONTENT_TYPE_OTHER = "other"

        /**
         * Milliseconds, used for both arrow rotations and every resize.
         */
        const val ANIMATION_DURATION = 210

    }
}
