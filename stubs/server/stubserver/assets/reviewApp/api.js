// Stand-in for the app's back-end: helpers of its web pages, calling the stand-in server's JSON API.
function api(name, token, body, done) {
    var x = new XMLHttpRequest();
    x.open('POST', '/api/' + name);
    x.setRequestHeader('Content-Type', 'application/json;charset=UTF-8');
    if (token) x.setRequestHeader('Authorization', token);
    x.onload = function () {
        var r = JSON.parse(x.responseText);
        if (r.Code === 0) done(r.Data); else show(r.Error);
    };
    x.onerror = function () { show('网络错误'); };
    x.send(JSON.stringify(body || {}));
}
function show(text) { document.getElementById('msg').textContent = text; }
function param(name) {
    var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
    return m ? decodeURIComponent(m[1]) : '';
}
function text(tag, value) { var e = document.createElement(tag); e.textContent = value; return e; }
