/*
 * Renders each KGKakao2Auth.Item as a row with an icon and a label, using the Kakao login item
 * layout rather than the dialog layout handed to ArrayAdapter. getView reuses a recycled row when
 * it is given one and otherwise inflates a new one, then binds the item at that position.
 */
package com.teltarix.idp

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.teltarix.kakao.R

private class KakaoAuthTypeAdapter(
    private val activity: Activity,
    private val items: List<KGKakao2Auth.Item>
) : ArrayAdapter<KGKakao2Auth.Item>(
    activity, android.R.layout.select_dialog_item, android.R.id.text1, items
) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.kakao_game_kakao_login_item, parent, false)

        val icon = view.findViewById<ImageView>(R.id.login_method_icon)
        // The icon resource is resolved against the current theme.
        icon.setImageDrawable(activity.resources.getDrawable(items[position].icon, context.theme))

        val text = view.findViewById<TextView>(R.id.login_method_text)
        text.text = items[position].text

        return view
    }
}
