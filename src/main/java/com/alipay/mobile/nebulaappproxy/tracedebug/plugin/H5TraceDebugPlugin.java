/*
 * Hooks tiny-app trace debugging into the H5 container, and does so only in the lite process and
 * only while the config switch allows it. Page lifecycle events seen in interceptEvent drive
 * collection: a page start attaches the web proxy listener, a page finish records start-up time
 * and runs three in-page probes, exitSession releases the manager, and worker console errors
 * become SCRIPT records. handleEvent serves the two bridge actions registered in onPrepare, which
 * start tracing or submit trace records. The static TraceDataManager.tracing flag is the shared
 * state: it decides whether lifecycle work runs and whether posted records are added directly or
 * queued as pending.
 */
package com.alipay.mobile.nebulaappproxy.tracedebug.plugin;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulaappproxy.ipc.TinyAppIpcUtils;
import com.alipay.mobile.nebulaappproxy.tracedebug.TraceDataManager;
import com.alipay.mobile.nebulaappproxy.tracedebug.bean.TraceDebugBean;
import com.alipay.mobile.nebulaappproxy.tracedebug.utils.TDPageUtil;
import com.alipay.mobile.nebulaappproxy.tracedebug.utils.WebProxyUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class H5TraceDebugPlugin extends H5SimplePlugin {

    /**
     * Log tag used by every message from this plugin; the prefix groups it with the other
     * trace-debug logs.
     */
    public static final String TAG = "TRACEDEBUG_" + H5TraceDebugPlugin.class.getSimpleName();

    /**
     * Bridge action that turns trace debugging on for the calling page; it is registered in
     * onPrepare and matched in handleEvent.
     */
    public static final String INITIAL_TRACE_DEBUG = "initialTraceDebug";
    /**
     * Bridge action whose "data" parameter carries one serialized trace record from the page side.
     */
    public static final String POST_METHOD_TRACE = "postMethodTrace";

    /**
     * Matches a worker onerror console payload: group 2 is the message, group 3 the second string,
     * groups 4 and 5 the two numbers and group 6 the rest. For example, ["[WORKER]
     * onerror",["boom","app.js",12,7,null]] gives group 2 "boom", group 4 "12" and group 5 "7".
     * Group 3 is matched but never used.
     */
    private static final Pattern consoleErrorPattern = Pattern.compile("^\\[\"\\[WORKER] onerror\",(\\[\"(.*)\",\"(.*)\",(\\d+),(\\d+),(.*)])]$");

    @Override
    public void onPrepare(H5EventFilter filter) {
        // The parent registration runs first, then the two bridge actions are added so that
        // handleEvent receives them.
        super.onPrepare(filter);
        filter.addAction(INITIAL_TRACE_DEBUG);
        filter.addAction(POST_METHOD_TRACE);
    }

    /**
     * Observes every event passing through the page, whatever action filter is set. It never
     * consumes an event: it always returns the parent's result, and any exception is only logged
     * so the event keeps flowing.
     */
    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        // The enable check re-reads the config on each intercepted event, because
        // getTraceDebugEnable caches nothing.
        if(TinyAppIpcUtils.isLiteProcess() && getTraceDebugEnable()) {
            try {
                String action = event.getAction();
                // A null action makes the string switch throw a NullPointerException, which the
                // Throwable catch below absorbs.
                switch (action) {
                    case "h5PageStarted": {
                        // Lifecycle work only happens after tracing has started; before that, page
                        // starts are ignored entirely.
                        if (TraceDataManager.tracing) {
                            H5Log.d(TAG, String.format("%s: %s", event.getAction(), TDPageUtil.getPageInfo()));
                            // 监听webProxy
                            WebProxyUtil.getInstance().listenWebProxy(event.getH5page());
                        }
                        break;
                    }
                    // On page finish, the start-up time is taken first and then the probes are
                    // queued, so the timing is not delayed by script evaluation.
                    case "h5PageFinished": {
                        if (TraceDataManager.tracing) {
                            H5Log.d(TAG, String.format("%s: %s", event.getAction(), TDPageUtil.getPageInfo()));
                            // The image probe that follows walks every element, including ones
                            // inside shadow roots, and returns img elements plus CSS background
                            // images. A background image counts only if its computed
                            // background-image is a simple url("...") and its background-size
                            // contains auto, contain or cover. CSS entries get Number.MAX_VALUE as
                            // their natural size. Sprite heuristic: if three entries with URL A
                            // are already collected and a fourth element uses A, then 3 - 0 > 2,
                            // so all A entries are dropped and the fourth is not added. The
                            // domSize probe then simply counts all elements.
                            TraceDataManager.getInstance().collectStartUpTime();
                            // 采集首页大图
                            TraceDataManager.getInstance().evaluateScript("imageScale", "(function() {\n" +
                                    "function getElementsInDocument(selector) {\n" +
                                    "/** @type {Array<Element>} */\n" +
                                    "const results = [];\n" +
                                    "\n" +
                                    "/** @param {NodeListOf<Element>} nodes */\n" +
                                    "const _findAllElements = nodes => {\n" +
                                    "for (let i = 0, el; el = nodes[i]; ++i) {\n" +
                                    "if (!selector || el.matches(selector)) {\n" +
                                    "results.push(el);\n" +
                                    "}\n" +
                                    "// If the element has a shadow root, dig deeper.\n" +
                                    "if (el.shadowRoot) {\n" +
                                    "_findAllElements(el.shadowRoot.querySelectorAll('*'));\n" +
                                    "}\n" +
                                    "}\n" +
                                    "};\n" +
                                    "_findAllElements(document.querySelectorAll('*'));\n" +
                                    "\n" +
                                    "return results;\n" +
                                    "}; // define function on page\n" +
                                    "return (function collectImageElementInfo() {\n" +
                                    "/** @param {Element} element */\n" +
                                    "function getClientRect(element) {\n" +
                                    "const clientRect = element.getBoundingClientRect();\n" +
                                    "return {\n" +
                                    "// manually copy the properties because ClientRect does not JSONify\n" +
                                    "top: clientRect.top,\n" +
                                    "bottom: clientRect.bottom,\n" +
                                    "left: clientRect.left,\n" +
                                    "right: clientRect.right,\n" +
                                    "};\n" +
                                    "}\n" +
                                    "\n" +
                                    "/** @type {Array<Element>} */\n" +
                                    "// @ts-ignore - added by getElementsInDocumentFnString\n" +
                                    "const allElements = getElementsInDocument();\n" +
                                    "const allImageElements = /** @type {Array<HTMLImageElement>} */ (allElements.filter(element => {\n" +
                                    "return element.localName === 'img';\n" +
                                    "}));\n" +
                                    "\n" +
                                    "/** @type {Array<LH.Artifacts.SingleImageUsage>} */\n" +
                                    "const htmlImages = allImageElements.map(element => {\n" +
                                    "const computedStyle = window.getComputedStyle(element);\n" +
                                    "return {\n" +
                                    "// currentSrc used over src to get the url as determined by the browser\n" +
                                    "// after taking into account srcset/media/sizes/etc.\n" +
                                    "src: element.currentSrc,\n" +
                                    "width: element.width,\n" +
                                    "height: element.height,\n" +
                                    "clientWidth: element.clientWidth,\n" +
                                    "clientHeight: element.clientHeight,\n" +
                                    "clientRect: getClientRect(element),\n" +
                                    "naturalWidth: element.naturalWidth,\n" +
                                    "naturalHeight: element.naturalHeight,\n" +
                                    "isCss: false,\n" +
                                    "isPicture: !!element.parentElement && element.parentElement.tagName === 'PICTURE',\n" +
                                    "usesObjectFit: computedStyle.getPropertyValue('object-fit') === 'cover'\n" +
                                    "|| computedStyle.getPropertyValue('object-fit') === 'contain',\n" +
                                    "};\n" +
                                    "});\n" +
                                    "\n" +
                                    "// Chrome normalizes background image style from getComputedStyle to be an absolute AntUrl in quotes.\n" +
                                    "// Only match basic background-image: url(\"http://host/image.jpeg\") declarations\n" +
                                    "const CSS_URL_REGEX = /^url\\(\"([^\"]+)\"\\)$/;\n" +
                                    "// Only find images that aren't specifically scaled\n" +
                                    "const CSS_SIZE_REGEX = /(auto|contain|cover)/;\n" +
                                    "\n" +
                                    "const cssImages = allElements.reduce((images, element) => {\n" +
                                    "const style = window.getComputedStyle(element);\n" +
                                    "if (!style.backgroundImage || !CSS_URL_REGEX.test(style.backgroundImage) ||\n" +
                                    "!style.backgroundSize || !CSS_SIZE_REGEX.test(style.backgroundSize)) {\n" +
                                    "return images;\n" +
                                    "}\n" +
                                    "\n" +
                                    "const imageMatch = style.backgroundImage.match(CSS_URL_REGEX);\n" +
                                    "// @ts-ignore test() above ensures that there is a match.\n" +
                                    "const url = imageMatch[1];\n" +
                                    "\n" +
                                    "// Heuristic to filter out sprite sheets\n" +
                                    "const differentImages = images.filter(image => image.src !== url);\n" +
                                    "if (images.length - differentImages.length > 2) {\n" +
                                    "return differentImages;\n" +
                                    "}\n" +
                                    "\n" +
                                    "images.push({\n" +
                                    "src: url,\n" +
                                    "clientWidth: element.clientWidth,\n" +
                                    "clientHeight: element.clientHeight,\n" +
                                    "clientRect: getClientRect(element),\n" +
                                    "// CSS Images do not expose natural size, we'll determine the size later\n" +
                                    "naturalWidth: Number.MAX_VALUE,\n" +
                                    "naturalHeight: Number.MAX_VALUE,\n" +
                                    "isCss: true,\n" +
                                    "isPicture: false,\n" +
                                    "usesObjectFit: false,\n" +
                                    "});\n" +
                                    "\n" +
                                    "return images;\n" +
                                    "}, /** @type {Array<LH.Artifacts.SingleImageUsage>} */ ([]));\n" +
                                    "\n" +
                                    "return htmlImages.concat(cssImages);\n" +
                                    "})();\n" +
                                    "})()");
                            // 采集Dom大小
                            TraceDataManager.getInstance().evaluateScript("domSize", "document.getElementsByTagName('*').length");
                            // Walks the tree recursively from documentElement, at depth 1, and
                            // descends into shadow roots. It tracks the deepest node and the
                            // element with the most direct children, returning each maximum with a
                            // selector path (tag#id.classes, climbing through shadow hosts) and
                            // its opening-tag snippet. For html>body>div with body holding three
                            // children, depth max is 3 and width max is 3.
                            TraceDataManager.getInstance().evaluateScript("domWidthDepth", "(function() {\n" +
                                    "function getOuterHTMLSnippet(element) {\n" +
                                    "const reOpeningTag = /^.*?>/;\n" +
                                    "const match = element.outerHTML.match(reOpeningTag);\n" +
                                    "return match && match[0];\n" +
                                    "};\n" +
                                    "function createSelectorsLabel(element) {\n" +
                                    "let name = element.localName || '';\n" +
                                    "const idAttr = element.getAttribute && element.getAttribute('id');\n" +
                                    "if (idAttr) {\n" +
                                    "name += `#${idAttr}`;\n" +
                                    "}\n" +
                                    "// svg elements return SVGAnimatedString for .className, which is an object.\n" +
                                    "// Stringify classList instead.\n" +
                                    "if (element.classList) {\n" +
                                    "const className = element.classList.toString();\n" +
                                    "if (className) {\n" +
                                    "name += `.${className.trim().replace(/\\s+/g, '.')}`;\n" +
                                    "}\n" +
                                    "} else if (ShadowRoot.prototype.isPrototypeOf(element)) {\n" +
                                    "name += '#shadow-root';\n" +
                                    "}\n" +
                                    "\n" +
                                    "return name;\n" +
                                    "};\n" +
                                    "function elementPathInDOM(element) {\n" +
                                    "const visited = new Set();\n" +
                                    "const path = [createSelectorsLabel(element)];\n" +
                                    "let node = element;\n" +
                                    "while (node) {\n" +
                                    "visited.add(node);\n" +
                                    "\n" +
                                    "// Anchor elements have a .host property. Be sure we've found a shadow root\n" +
                                    "// host and not an anchor.\n" +
                                    "if (ShadowRoot.prototype.isPrototypeOf(node)) {\n" +
                                    "const isShadowHost = node.host && node.localName !== 'a';\n" +
                                    "node = isShadowHost ? node.host : node.parentElement;\n" +
                                    "} else {\n" +
                                    "const isShadowHost = node.parentNode && node.parentNode.host &&\n" +
                                    "node.parentNode.localName !== 'a';\n" +
                                    "node = isShadowHost ? node.parentNode.host : node.parentElement;\n" +
                                    "}\n" +
                                    "\n" +
                                    "if (visited.has(node)) {\n" +
                                    "node = null;\n" +
                                    "}\n" +
                                    "\n" +
                                    "if (node) {\n" +
                                    "path.unshift(createSelectorsLabel(node));\n" +
                                    "}\n" +
                                    "}\n" +
                                    "return path;\n" +
                                    "};\n" +
                                    "return (function getDOMStats(element, deep=true) {\n" +
                                    "let deepestNode = null;\n" +
                                    "let maxDepth = 0;\n" +
                                    "let maxWidth = 0;\n" +
                                    "let parentWithMostChildren = null;\n" +
                                    "\n" +
                                    "/**\n" +
                                    "* @param {Element} element\n" +
                                    "* @param {number} depth\n" +
                                    "*/\n" +
                                    "const _calcDOMWidthAndHeight = function(element, depth=1) {\n" +
                                    "if (depth > maxDepth) {\n" +
                                    "deepestNode = element;\n" +
                                    "maxDepth = depth;\n" +
                                    "}\n" +
                                    "if (element.children.length > maxWidth) {\n" +
                                    "parentWithMostChildren = element;\n" +
                                    "maxWidth = element.children.length;\n" +
                                    "}\n" +
                                    "\n" +
                                    "let child = element.firstElementChild;\n" +
                                    "while (child) {\n" +
                                    "_calcDOMWidthAndHeight(child, depth + 1);\n" +
                                    "// If node has shadow dom, traverse into that tree.\n" +
                                    "if (deep && child.shadowRoot) {\n" +
                                    "_calcDOMWidthAndHeight(child.shadowRoot, depth + 1);\n" +
                                    "}\n" +
                                    "child = child.nextElementSibling;\n" +
                                    "}\n" +
                                    "\n" +
                                    "return {maxDepth, maxWidth};\n" +
                                    "};\n" +
                                    "\n" +
                                    "const result = _calcDOMWidthAndHeight(element);\n" +
                                    "\n" +
                                    "return {\n" +
                                    "depth: {\n" +
                                    "max: result.maxDepth,\n" +
                                    "pathToElement: elementPathInDOM(deepestNode),\n" +
                                    "snippet: getOuterHTMLSnippet(deepestNode),\n" +
                                    "},\n" +
                                    "width: {\n" +
                                    "max: result.maxWidth,\n" +
                                    "pathToElement: elementPathInDOM(parentWithMostChildren),\n" +
                                    "snippet: getOuterHTMLSnippet(parentWithMostChildren),\n" +
                                    "},\n" +
                                    "};\n" +
                                    "}(document.documentElement));\n" +
                                    "})()");
                        }
                        break;
                    }
                    // exitSession marks the end of the debug session; release is called only while
                    // tracing is active.
                    case "exitSession": {
                        if (TraceDataManager.tracing) {
                            H5Log.d(TAG, String.format("%s: %s", event.getAction(), TDPageUtil.getPageInfo()));
                            // 销毁traceDebugger
                            TraceDataManager.getInstance().release();
                        }
                        break;
                    }
                    // Console forwarding is handled even when tracing is off, but only for pages
                    // whose start params carry a non-empty channelId.
                    case "tinyDebugConsole": {
                        H5Page h5Page = event.getH5page();
                        if(h5Page !=null && !TextUtils.isEmpty(H5Utils.getString(h5Page.getParams(), "channelId"))) {
                            JSONObject content = event.getParam();
                            H5Log.d(TAG, String.format("tinyDebugConsole --> %s", content.toJSONString()));
                            // Only console_error entries are inspected, and other console types
                            // are ignored. A missing content string makes the matcher throw, which
                            // the outer catch logs.
                            if(content.containsKey("type") && content.getString("type").equals("console_error")) {
                                // With both anchors in the pattern, find() succeeds only if the
                                // whole content string is one worker onerror payload.
                                Matcher matcher = consoleErrorPattern.matcher(content.getString("content"));
                                if(matcher.find()) {
                                    // The bean is filled and serialized with covertToString before
                                    // recycle is called, so the added string is produced before
                                    // the bean is handed back.
                                    TraceDebugBean traceDebugBean = TraceDebugBean.obtain();
                                    traceDebugBean.name = "SCRIPT";
                                    // Start and end are set to the same elapsed time, so the error
                                    // is recorded as a zero-length instant.
                                    traceDebugBean.startTime = String.valueOf(TraceDataManager.getInstance().getElapsedTime());
                                    traceDebugBean.endTime = traceDebugBean.startTime;
                                    JSONObject data = new JSONObject();
                                    // Builds "message@(line,column)" from groups 2, 4 and 5; for
                                    // the example payload above this gives "boom@(12,7)". The page
                                    // URL is stored next to it.
                                    data.put("message", String.format("%s@(%s,%s)",matcher.group(2),matcher.group(4),matcher.group(5)));
                                    data.put("page", event.getH5page().getUrl());
                                    traceDebugBean.detail = data.toJSONString();
                                    // Unlike postMethodTrace, this path adds content directly
                                    // without checking tracing, so nothing is sent to the pending
                                    // queue here.
                                    TraceDataManager.getInstance().addContent(traceDebugBean.covertToString(), false);
                                    traceDebugBean.recycle();
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Throwable t) {
                H5Log.d(TAG, t.getMessage());
            }
        }
        // Every intercepted event, whether handled above or not, continues to the parent
        // implementation.
        return super.interceptEvent(event, context);
    }

    /**
     * Both registered actions return true whether or not the lite-process and config checks pass,
     * so the bridge treats them as handled either way. Other actions, and any call that throws,
     * fall through to the parent.
     */
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
        try {
            String action = event.getAction();
            switch (action) {
                case INITIAL_TRACE_DEBUG: {
                    if(TinyAppIpcUtils.isLiteProcess() && getTraceDebugEnable()) {
                        // A null param object throws here, and the catch then sends the event to
                        // the parent handleEvent instead of returning true.
                        String isTraceDebug = event.getParam().getString(TraceDataManager.TRACE_DEBUG_KEY);
                        H5Log.debug(TAG, "H5TraceDebugPlugin isTraceDebug: " + isTraceDebug);
                        // The flag arrives as a string: "TRUE" or "true" enables tracing, while
                        // null or any other value leaves it off.
                        if ("true".equalsIgnoreCase(isTraceDebug)) {
                            H5Log.debug(TAG, "TraceDebug mode enable");
                            // Both the event and the bridge context are passed to the manager, and
                            // the plugin itself sends no reply.
                            TraceDataManager.getInstance().start(event, bridgeContext);
                            return true;
                        }
                    }
                    return true;
                }
                case POST_METHOD_TRACE: {
                    if(TinyAppIpcUtils.isLiteProcess() && getTraceDebugEnable()) {
                        // The record is forwarded as the raw string, without parsing or validation
                        // here.
                        String trace = event.getParam().getString("data");
                        H5Log.debug(TAG, "H5TraceDebugPlugin trace: " + trace);
                        // Records that arrive before tracing has started are kept through
                        // addPendingContent rather than dropped.
                        if (TraceDataManager.tracing) {
                            TraceDataManager.getInstance().addContent(trace, false);
                        } else {
                            // 记录pending
                            TraceDataManager.getInstance().addPendingContent(trace);
                        }
                    }
                    return true;
                }
                default:
                    break;
            }
        } catch (Throwable t) {
            H5Log.d(TAG, t.getMessage());
        }
        return super.handleEvent(event, bridgeContext);
    }

    /**
     * Resolves the external switch stored under the "h5_tracedebug" config key. It defaults to
     * enabled and returns false only when the value is exactly "0". It is queried on every call,
     * so nothing is cached here.
     */
    public boolean getTraceDebugEnable() {
        // 外部开关
        Boolean isTraceDebugEnable = true;
        try {
            // The service is looked up by interface name. A null result, or any exception during
            // lookup, leaves the default of true.
            ConfigService configService = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
            if (configService != null) {
                String config = configService.getConfig("h5_tracedebug");
                // Mapping: "1" gives true, null or empty gives true, "0" gives false. Any other
                // value, such as "2" or "false", matches no branch and keeps true.
                if ("1".equals(config)) {
                    isTraceDebugEnable = true;
                } else if (TextUtils.isEmpty(config)) {
                    isTraceDebugEnable = true;
                } else if ("0".equals(config)) {
                    isTraceDebugEnable = false;
                }
            }
        } catch (Throwable t) {
            // A failed config read is only logged, and the method still returns the default.
            H5Log.d(TAG, t.getMessage());
        }
        // The Boolean is set on every path, so the auto-unboxing here never meets null.
        return isTraceDebugEnable;
    }

}
