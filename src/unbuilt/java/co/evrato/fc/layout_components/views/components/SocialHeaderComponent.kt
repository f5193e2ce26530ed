/*
 * Builds a social-account header row with a round avatar on the left, a brand or type icon on the
 * right, and the account name above and the handle below the vertical midpoint, stretched between
 * the two. The constructor picks Twitter or Instagram typography, avatar source, handle and name
 * from the global theme, creates the child views, constrains them in initLayout and fills them in
 * initParameters. setElementData picks the same values again, but for Twitter takes the avatar
 * URL, screen name and name from the tweet's user, adds the element's label icon, and reruns
 * initParameters. Tapping the row opens the tweet or the Instagram account.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline

import co.evrato.fc.layout_components.enums.ElementType
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.GlobalThemeModel
import co.evrato.fc.layout_components.models.appearance.TypographyModel
import co.evrato.fc.layout_components.tools.DimensionsHelper
import co.evrato.fc.layout_components.tools.DownloadHelper
import co.evrato.mercury.tools.InstagramTools
import co.evrato.fc.layout_components.tools.ThemeGlobalHelper
import co.evrato.fc.layout_components.tools.TweetTools
import co.evrato.mercury.transforms.CircleTransform

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class SocialHeaderComponent : ConstraintLayout, BaseComponentInterface {
    private val avatar: ImageView
    private val name: AppCompatTextView
    private val handle: AppCompatTextView
    private val icon: ImageView
    private val guideline: Guideline
    private var dataModel: ElementDataModel
    private val globalThemeModel: GlobalThemeModel


    /**
     * 56 dip converted to pixels with the current display metrics and used as both width and
     * height of the avatar; it is evaluated after the superclass constructor, so resources is
     * available.
     */
    private val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, resources.displayMetrics)
    private var handleTypography: TypographyModel? = null
    private var nameTypography: TypographyModel? = null
    /**
     * Either a string starting with "http", loaded remotely, or an asset path read by
     * DownloadHelper; null leaves the avatar image as it was.
     */
    private var brandIcon: String? = null
    private var accountHandle: String = ""
    private var accountName: String = ""
    /**
     * Zero means no resource, so setIcon falls back to the type-based label icon; only
     * setElementData sets it, from getTypeLabel.
     */
    private var elementIcon: Int = 0


    constructor(context: Context,
                dataModel: ElementDataModel,
                globalThemeModel: GlobalThemeModel) : super(context) {
        this.dataModel = dataModel
        this.globalThemeModel = globalThemeModel

        // Each of these five selections gives every type other than TWITTER the Instagram values.
        handleTypography = if(dataModel.getType() == ElementType.TWITTER)
            globalThemeModel.socialHeaderTwitterAccountHandleTypography
        else
            globalThemeModel.socialHeaderInstagramAccountHandleTypography

        nameTypography = if(dataModel.getType() == ElementType.TWITTER)
            globalThemeModel.socialHeaderTwitterAccountNameTypography
        else
            globalThemeModel.socialHeaderInstagramAccountNameTypography

        brandIcon = if(dataModel.getType() == ElementType.TWITTER)
            globalThemeModel.socialHeaderTwitterBrandIcon
        else
            globalThemeModel.socialHeaderInstagramBrandIcon

        accountHandle = if(dataModel.getType() == ElementType.TWITTER)
            globalThemeModel.twitterAccountHandle
        else
            globalThemeModel.instagramAccountHandle

        accountName = if(dataModel.getType() == ElementType.TWITTER)
            globalThemeModel.twitterAccountName
        else
            globalThemeModel.instagramAccountName


        // The views are created after the theme values are chosen, and must exist before
        // initLayout attaches them and initParameters fills them.
        avatar = ImageView(context)
        name = AppCompatTextView(context)
        handle = AppCompatTextView(context)
        icon = ImageView(context)
        guideline = Guideline(context)


        initLayout()
        initParameters()
    }


    /**
     * A null font or colour keeps the view's current one, while the size is always applied in sp,
     * so a size of 14 gives 14sp text.
     */
    private fun applyTypography(view: TextView, typography: TypographyModel) {
        typography.font?.getTypeface(context)?.let {
            view.setTypeface(it)
        }

        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, typography.size.toFloat())

        typography.colour?.let {
            view.setTextColor(it.color)
        }
    }


    /**
     * Removes every "_normal" from the profile image URL, so ".../abc_normal.jpg" becomes
     * ".../abc.jpg"; null or empty input is returned unchanged.
     */
    private fun handleTwitterIconUrl(url: String?): String? {
        if(url == null || url.isEmpty()) {
            return url
        }
        return url.replace("_normal", "")
    }


    /**
     * Each child gets a generated id because ConstraintSet addresses views only by id, and the
     * explicit indexes 0 to 4 fix the child order.
     */
    private fun initLayout() {
        avatar.id = View.generateViewId()
        addView(avatar, 0, ConstraintLayout.LayoutParams(size.toInt(), size.toInt()))

        name.id = View.generateViewId()
        // A width of 0 means match constraints, so name and handle fill the space between avatar
        // and icon minus their 16 margins.
        addView(name, 1, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT))

        handle.id = View.generateViewId()
        addView(handle, 2, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT))

        icon.id = View.generateViewId()
        addView(icon, 3, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT))

        guideline.id = View.generateViewId()
        addView(guideline, 4, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0))

        val params = guideline.layoutParams as ConstraintLayout.LayoutParams
        // Horizontal orientation makes the guideline percent measure the height rather than the
        // width.
        params.orientation = ConstraintLayout.LayoutParams.HORIZONTAL


        val constraintSet = ConstraintSet()
        // Cloning must come after every addView, so the set contains all five children and their
        // layout params.
        constraintSet.clone(this)

        //GUIDELINE
        constraintSet.setGuidelinePercent(guideline.id, 0.5f)

        //AVATAR
        constraintSet.connect(avatar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        // Avatar top and bottom are both tied to the parent, which centres it vertically against
        // the start edge.
        constraintSet.connect(avatar.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(avatar.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

        //ICON
        constraintSet.connect(icon.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        // The icon is centred vertically against the end edge in the same way.
        constraintSet.connect(icon.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.connect(icon.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

        //NAME
        constraintSet.connect(name.id, ConstraintSet.BOTTOM, guideline.id, ConstraintSet.TOP)
        constraintSet.connect(name.id, ConstraintSet.START, avatar.id, ConstraintSet.END)
        // Every horizontal margin here is 16 passed through DimensionsHelper.toDP.
        constraintSet.setMargin(name.id, ConstraintSet.START, DimensionsHelper.toDP(resources, 16))
        constraintSet.connect(name.id, ConstraintSet.END, icon.id, ConstraintSet.START)
        constraintSet.setMargin(name.id, ConstraintSet.END, DimensionsHelper.toDP(resources, 16))

        //HANDLE
        constraintSet.connect(handle.id, ConstraintSet.TOP, guideline.id, ConstraintSet.BOTTOM)
        constraintSet.connect(handle.id, ConstraintSet.START, avatar.id, ConstraintSet.END)
        constraintSet.setMargin(handle.id, ConstraintSet.START, DimensionsHelper.toDP(resources, 16))
        constraintSet.connect(handle.id, ConstraintSet.END, icon.id, ConstraintSet.START)
        constraintSet.setMargin(handle.id, ConstraintSet.END, DimensionsHelper.toDP(resources, 16))

        // Nothing above changes the layout until this writes the constraints back onto the
        // children.
        constraintSet.applyTo(this)
    }


    /**
     * Runs from the constructor and again on each setElementData, so every step overwrites what
     * the previous call set.
     */
    private fun initParameters() {
        brandIcon?.let {
            if (it.startsWith("http")) {
                // The avatar is hidden while Picasso loads and circle-crops the URL, and shown
                // again on success or error so it never stays invisible.
                avatar.visibility = View.INVISIBLE
                Picasso.with(context).load(it).transform(CircleTransform()).into(avatar, object : Callback{
                    override fun onSuccess() {
                        avatar.visibility = View.VISIBLE
                    }

                    override fun onError() {
                        avatar.visibility = View.VISIBLE
                    }
                })

            } else {
                // Any value not starting with "http" is treated as an asset path.
                avatar.setImageBitmap(DownloadHelper.loadBitmapFromAssets(context, it))
            }
        }

        setIcon(elementIcon)

        // Prefixes '@' only when the handle has none, so "team" becomes "@team" while "@team"
        // stays; an empty handle shows "@".
        handle.text = if(accountHandle.contains('@')) {
            accountHandle
        } else {
            "@$accountHandle"
        }
        handleTypography?.let { applyTypography(handle, it) }

        name.text = accountName
        nameTypography?.let { applyTypography(name, it) }


        // The listener reads dataModel when tapped, so it uses the latest model, and the Instagram
        // branch passes the stored handle without the added '@'.
        setOnClickListener {
            if(dataModel.getType() == ElementType.TWITTER)
                TweetTools.openTweet(context, dataModel.getTweet())
            else
                InstagramTools.openInstagramAccount(context, accountHandle)
        }
    }


    /**
     * A nonzero resource id is used directly; zero loads ThemeGlobalHelper's icon for the element
     * type through Picasso, and a null from that helper leaves the icon unchanged.
     */
    private fun setIcon(iconRes: Int) {
        if(iconRes != 0) {
            icon.setImageResource(iconRes)
        } else {
            ThemeGlobalHelper.getLabelIconByType(dataModel.getType())?.let{
                Picasso.with(context)
                        .load(it)
                        .into(icon)
            }
        }
    }


    override fun setElementData(elementDataModel: ElementDataModel) {
        dataModel = elementDataModel


        handleTypography = if(dataModel.getType() == ElementType.TWITTER)
            globalThemeModel.socialHeaderTwitterAccountHandleTypography
        else
            globalThemeModel.socialHeaderInstagramAccountHandleTypography

        nameTypography = if(dataModel.getType() == ElementType.TWITTER)
            globalThemeModel.socialHeaderTwitterAccountNameTypography
        else
            globalThemeModel.socialHeaderInstagramAccountNameTypography

        // For Twitter the avatar is the tweet user's profile image, so a missing tweet or user
        // gives null and the previous avatar stays.
        brandIcon = if(dataModel.getType() == ElementType.TWITTER) {
            handleTwitterIconUrl(dataModel.getTweet()?.user?.profileImageUrl)
        } else {
            globalThemeModel.socialHeaderInstagramBrandIcon
        }

        accountHandle = if(dataModel.getType() == ElementType.TWITTER)
            // A missing tweet or user gives an empty handle and name rather than the theme
            // account.
            dataModel.getTweet()?.user?.screenName ?: ""
        else
            globalThemeModel.instagramAccountHandle

        accountName = if(dataModel.getType() == ElementType.TWITTER)
            dataModel.getTweet()?.user?.name ?: ""
        else
            globalThemeModel.instagramAccountName


        // A nonzero label switches the icon from the type-based fallback to this resource.
        elementIcon = elementDataModel.getTypeLabel()



        initParameters()
    }
}
