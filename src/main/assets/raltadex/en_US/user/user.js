function onReceiveDebugMode(debug, gameCode, version, platform) {
  document.getElementById('game').textContent = gameCode + ' ' + version + ' (' + platform + ')';
}
function checkFbSession(opened) {
  document.getElementById('facebook').style.display = opened ? 'block' : 'none';
}
function onUserCheckFinish(uid, cookie) {
  document.getElementById('user').textContent = 'User ' + uid;
}
function clearFacebookSession() {
  AndroidInterface.showLoading();
  AndroidInterface.call('clearFacebookSession', []);
  AndroidInterface.hideLoading();
}
window.onload = function () {
  AndroidInterface.call('getLoginUser', []);
};
