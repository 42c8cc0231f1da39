// The page-side helpers WebKt injects once a document has its body (putStateScript): element
// selection for the element debug and element hide tools, answered through the app's
// JavaScript interface window.mbrowser (WebMx.selChange: slot 0 the selected element's HTML,
// slot 3 its parent's, sent only below <body>), and the hiding of the page's element hiding rules.
var m_elem_mode = 0;
var m_elem_start = null;
var m_elem_cur = null;

function m_mark(el, on) {
    if (el == null || el.style == null) return;
    if (on) {
        el.m_old_outline = el.style.outline;
        el.style.outline = "2px solid #e91e63";
    } else {
        el.style.outline = el.m_old_outline || "";
    }
}

function m_select(el) {
    if (el == null) return;
    m_mark(m_elem_cur, false);
    m_elem_cur = el;
    m_mark(el, true);
    window.mbrowser.selChange(0, el.outerHTML);
    var p = el.parentElement;
    if (p != null && p != document.body && p != document.documentElement) {
        window.mbrowser.selChange(3, p.outerHTML);
    }
}

function m_enable_elementdebug(enable) {
    m_elem_mode = enable ? 1 : 0;
    if (!enable) { m_mark(m_elem_cur, false); m_elem_cur = null; m_elem_start = null; }
}

function m_enable_elementhide(enable) {
    m_elem_mode = enable ? 2 : 0;
    if (!enable) { m_mark(m_elem_cur, false); m_elem_cur = null; m_elem_start = null; }
}

function t_sel_start_element(el) {
    if (m_elem_mode == 0 || el == null) return;
    m_elem_start = el;
    m_select(el);
}

function t_change_element(el) {
    t_sel_start_element(el);
}

function m_to_parent() {
    if (m_elem_cur == null) return;
    var p = m_elem_cur.parentElement;
    if (p != null && p != document.body && p != document.documentElement) m_select(p);
}

// index steps up from the element first picked (the hide panel's slider).
function m_chanegHideElementIndex(index) {
    var el = m_elem_start;
    for (var i = 0; el != null && i < index; i++) {
        var p = el.parentElement;
        if (p == null || p == document.body || p == document.documentElement) break;
        el = p;
    }
    m_select(el);
}

// Replaces the selected element with the edited HTML.
function m_edit_cur_html(html) {
    if (m_elem_cur == null || m_elem_cur.parentNode == null) return;
    var box = document.createElement("div");
    box.innerHTML = html;
    var n = box.firstElementChild;
    if (n == null) return;
    m_elem_cur.parentNode.replaceChild(n, m_elem_cur);
    if (m_elem_start == m_elem_cur) m_elem_start = n;
    m_elem_cur = null;
    m_select(n);
}

// Hides the elements of the page's element hiding rules (window.mbrowser.hideRules(), one selector a
// line) through one style sheet, so elements added later are hidden too; called at body and complete.
function webmx_hideElement() {
    var rules = ("" + window.mbrowser.hideRules()).split("\n");
    var css = "";
    for (var i = 0; i < rules.length; i++) {
        if (rules[i] != "") css += rules[i] + "{display:none!important}\n";
    }
    var st = document.getElementById("m_hide_style");
    if (st == null) {
        if (css == "") return;
        st = document.createElement("style");
        st.id = "m_hide_style";
        (document.head || document.documentElement).appendChild(st);
    }
    st.textContent = css;
}

// Frames are left as they load.
function m_iframe() {
}

// Called a few times after loading ends; the page reports its state through readystatechange.
function checkChange() {
}
