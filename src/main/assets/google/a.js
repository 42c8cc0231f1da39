(function () {
    // Google's website translator: a box on the page, loaded from translate.google.com.
    if (document.getElementById('google_translate_element')) return;
    var box = document.createElement('div');
    box.id = 'google_translate_element';
    document.body.insertBefore(box, document.body.firstChild);
    window.googleTranslateElementInit = function () {
        new google.translate.TranslateElement({ autoDisplay: true }, 'google_translate_element');
    };
    var s = document.createElement('script');
    s.src = 'https://translate.google.com/translate_a/element.js?cb=googleTranslateElementInit';
    document.body.appendChild(s);
})();
