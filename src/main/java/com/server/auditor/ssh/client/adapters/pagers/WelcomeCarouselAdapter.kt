/*
 * Fills a page inflated from welcome_slide_item with each slide's title and description, found by
 * position. The slides are held in a var so that release can swap in an empty list, after which
 * getItemCount reports 0.
 */
package com.server.auditor.ssh.client.adapters.pagers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.onboarding.WelcomeScreenSlide

/**
 * The pages of the welcome carousel, one a slide.
 */
class WelcomeCarouselAdapter(slides: List<WelcomeScreenSlide>) :
    RecyclerView.Adapter<WelcomeCarouselAdapter.SlideHolder>() {

    /**
     * Replaced only by release; onBindViewHolder and getItemCount both read this list.
     */
    private var slides: List<WelcomeScreenSlide> = slides

    class SlideHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * requireViewById throws if the inflated layout lacks the id, so a missing view fails when
         * the holder is made, not at bind time.
         */
        val title: TextView = ViewCompat.requireViewById(view, R.id.welcome_slide_title)
        val description: TextView = ViewCompat.requireViewById(view, R.id.welcome_slide_description)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideHolder =
        SlideHolder(LayoutInflater.from(parent.context).inflate(R.layout.welcome_slide_item, parent, false))

    override fun onBindViewHolder(holder: SlideHolder, position: Int) {
        val slide = slides[position]
        holder.title.setText(slide.title)
        holder.description.setText(slide.description)
    }

    override fun getItemCount(): Int = slides.size

    /**
     * Lets go of the slides when the screen's view goes; the pager shows nothing after this.
     */
    fun release() {
        slides = emptyList()
    }
}
