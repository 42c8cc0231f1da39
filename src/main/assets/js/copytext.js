// 自由复制 (WebKt.showMenu evaluates this file and then startSelectText()): lets the page's text be
// selected and copied where the page forbids it (user-select: none, handlers that cancel selectstart,
// copy or contextmenu). The WebView's own selection menu (WebKt.onChangeActionContent) copies it.
function startSelectText() {
    var st = document.createElement("style");
    st.textContent = "*{-webkit-user-select:text!important;user-select:text!important}";
    (document.head || document.documentElement).appendChild(st);
    var evs = ["selectstart", "copy", "cut", "contextmenu"];
    for (var i = 0; i < evs.length; i++) {
        document["on" + evs[i]] = null;
        if (document.body != null) document.body["on" + evs[i]] = null;
        document.addEventListener(evs[i], function (e) { e.stopPropagation(); }, true);
    }
}
