/*
 * Runs the example activity under Robolectric against a local TrekStubServer, pumping the main
 * looper until the activity reports an impression. It then prints the widget URL, the last
 * JavaScript the SDK sent, every request the server got and the count of impression pings.
 * Robolectric's WebView loads nothing, so the loop finds the first WebView that was given a URL
 * and plays the page's part once.
 */
package com.dalvovel.net.example

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import com.dalvovel.net.stubs.TrekStubServer
import com.dalvovel.net.trek.ads.webview.WebViewLoader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs [ExampleActivity] under Robolectric against the stand-in server and prints what happened. */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        val server = TrekStubServer().start()
        try {
            // The server address travels to the activity in the "server" extra.
            val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java).putExtra("server", server.url)
            val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
            var web: WebView? = null
            // 30-second deadline; on timeout the check fails and lists the paths the server did
            // receive, which shows how far the flow got.
            val end = System.currentTimeMillis() + 30_000
            while (!activity.impressed) {
                check(System.currentTimeMillis() < end) { "no impression within 30 s; server received ${server.requests.map { it.path }}" }
                // Moving the looper clock by 100 ms lets delayed main-thread tasks, such as
                // timers, fire; the short sleep gives background IO threads real time to answer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
                // Robolectric's WebView fetches no page and runs no script: the runner plays the widget page,
                // which on load tells the SDK over its JS bridge that it has loaded.
                if (web == null) web = findWebView(activity.window.decorView)?.takeIf { shadowOf(it).lastLoadedUrl != null }?.also {
                    // Runs only once, because web stays set after the first WebView that was
                    // handed a URL.
                    shadowOf(it).performSuccessfulPageLoadClientCallbacks()
                    (shadowOf(it).getJavascriptInterface("listener") as WebViewLoader.CatRunJavascriptInterface)
                        .doStuff("""{"date":${System.currentTimeMillis()},"message":{"action":"LOADED"}}""")
                }
            }
            println("Widget page given to the web view: ${shadowOf(web!!).lastLoadedUrl} (not fetched under Robolectric)")
            println("The SDK told the widget: ${shadowOf(web).lastEvaluatedJavascript}")
            println("Requests the stand-in server received:")
            server.requests.forEach { println("  ${it.method} ${it.path}") }
            // First-party impression paths start with /imp/, third-party ones with /tp/imp/.
            println("Impression pings among them: ${server.requests.count { it.path.startsWith("/imp/") || it.path.startsWith("/tp/imp/") }}")
        } finally {
            server.shutdown()
        }
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null.
     */
    private fun findWebView(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { findWebView(it) }
}
