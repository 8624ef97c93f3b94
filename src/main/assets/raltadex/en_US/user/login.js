function onReceiveDebugMode(debug, gameCode, version, platform) {
  document.getElementById('game').textContent = gameCode + ' ' + version + ' (' + platform + ')';
}
// the login history: [{"name": ..., "password": <token>}, ...]
function onGetHistoryUserFinish(json) {
  var list = document.getElementById('history');
  list.innerHTML = '';
  JSON.parse(json).forEach(function (user) {
    var item = document.createElement('li');
    item.textContent = user.name + ' ';
    var remove = document.createElement('button');
    remove.textContent = 'Delete';
    remove.onclick = function () {
      AndroidInterface.call('deleteUser', [user.name]);
      list.removeChild(item);
    };
    item.appendChild(remove);
    list.appendChild(item);
  });
}
function autoLogin(name, token) {
  document.getElementById('status').textContent = 'Signing in as ' + name + '...';
}
// the platform's sign-in hands its result here
function loginSuccess(uid, name, token, cookie, remember) {
  AndroidInterface.call('loginSuccess', [uid, name, token, cookie, remember ? 'true' : 'false']);
}
function facebookLogin() {
  window.open('https://api.sdkhost.example/fb/login?channel=fb');
}
window.onload = function () {
  AndroidInterface.call('getHistoryUsers', []);
};
