/*
 * Builds a developer screen that lists topics from a bundled JSON asset, each with a checkbox that
 * subscribes or unsubscribes that topic through the injected TopicsSubscriptionManager. The
 * manager is injected in onAttach, before any view work. onViewCreated then switches the host
 * header to a back action and fills the scroll container. Each checkbox starts from the manager's
 * current subscriptions, and each toggle changes them at once.
 */
package co.evrato.fancompanion.ui.navigation.developer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.ui.HomeActivity
import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager
import co.evrato.fancompanion.ui.topics.model.SettingList
import co.evrato.fancompanion.ui.topics.model.Topic
import co.evrato.mercury.tools.GsonTools
import co.evrato.mercury.tools.StreamTools
import java.io.InputStream
import javax.inject.Inject

class DevMenuFragment : Fragment() {
    @Inject
    lateinit var mTopicsSubscriptionManager: TopicsSubscriptionManager

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection happens here because onAttach runs before onCreateView and onViewCreated,
        // where the manager is first read.
        RMApplication.daggerComponentFactory.initAppComponent().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dev_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActivityHeader()
        populateTopics(view)
    }

    /**
     * Null only when the fragment has no activity; a host that is not a HomeActivity makes the
     * cast throw.
     */
    private val homeActivity: HomeActivity?
        get() = activity as HomeActivity?

    fun setActivityHeader() {
        if (homeActivity == null) {
            return
        }
        if (homeActivity != null) homeActivity!!.setHeaderAction(HomeActivity.HeaderAction.BACK)
    }

    /**
     * Reads and parses the asset again on every access, which is why populateTopics copies it into
     * a local once. A missing or unreadable list becomes an empty list.
     */
    private val topics: List<Topic>
        get() {
            val list = loadSettingList()
            return list?.topics ?: emptyList()
        }

    /**
     * Returns null when there is no activity or when opening or reading the asset throws. The
     * exception is only printed.
     */
    private fun loadSettingList(): SettingList? {
        var s: String? = null
        try {
            if (activity != null) {
                val stream: InputStream = activity!!.assets.open("builder_setting_list.json")
                s = StreamTools.readTextStream(stream)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (s != null) {
            return GsonTools.getGson().fromJson(s, SettingList::class.java)
        }
        return null
    }

    private fun populateTopics(view: View) {
        val containerScroll = view.findViewById<LinearLayout>(R.id.linear_layout_container_scroll)
        val topics = topics
        // With no topics, no section is added at all, not even its label.
        if (topics.isNotEmpty()) {
            containerScroll.addView(createTopicsSection(topics))
        }
    }

    private fun createTopicsSection(topics: List<Topic>): ConstraintLayout {
        val section = View.inflate(context, R.layout.dev_menu_section_item, null) as ConstraintLayout
        val sectionLabelTextView = section.findViewById<TextView>(R.id.text_view_name_section)
        val bodySectionLayout = section.findViewById<LinearLayout>(R.id.linear_layout_body_section)
        sectionLabelTextView.setText(R.string.dev_menu_section_topics_label)
        for (topic in topics) {
            val topicItem = View.inflate(context, R.layout.dev_menu_topic_item, null) as ConstraintLayout
            val topicLabel = topicItem.findViewById<TextView>(R.id.text_view_name_topic)
            val checkBox = topicItem.findViewById<AppCompatCheckBox>(R.id.check_box_state)
            // The topic is stored on the checkbox as a tag, so the listener reads which topic was
            // toggled from the view it receives.
            checkBox.setTag(R.id.dev_menu_topics_id, topic)
            topicLabel.setText(topic.label)
            // The initial state is set before the listener is attached, so showing existing
            // subscriptions never calls subscribeOn or unsubscribeFrom.
            checkBox.isChecked = isTopicSubscribed(topic.id)
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                val topic: Topic = buttonView.getTag(R.id.dev_menu_topics_id) as Topic
                if (isChecked) {
                    mTopicsSubscriptionManager.subscribeOn(topic.id)
                } else {
                    mTopicsSubscriptionManager.unsubscribeFrom(topic.id)
                }
            }
            bodySectionLayout.addView(topicItem)
        }
        return section
    }

    private fun isTopicSubscribed(id: String): Boolean {
        // Fetches the whole list once for every topic. A topic counts as subscribed only when its
        // exact id is in that list.
        return mTopicsSubscriptionManager.getSubscriptionsList().contains(id)
    }

    companion object {
        fun newInstance(): DevMenuFragment = DevMenuFragment()
    }
}
