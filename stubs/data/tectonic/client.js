// Tectonic client script (stand-in, served by stubs/server/stub/server/tectonic). TecService runs it and calls
// TecApi.<call>(methodID, data); it answers through TecHost and talks to the service over TecApi._ws.
// Wire (JSON text frames): the service sends {vars} on open, {update: {"dotted.key": value}} on a change and
// {id, result} or {id, error: {details: {code, message}}} for each {id, call, data} sent to it; an error
// without an id (a region it blocks) refuses the connection.
var TecApi = {
    _ws: null,
    vars: null,

    connect: function (id, config) {
        var ws = {readyState: 0};
        TecSocket.start(ws, config.socket);
        ws.onmessage = function (event) {
            var msg = JSON.parse(event.data);
            if (msg.vars) {
                TecApi.vars = msg.vars;
                TecHost.connected(id, msg.vars);
            } else if (msg.update) {
                for (var key in msg.update) {
                    var path = key.split("."), node = TecApi.vars;
                    for (var i = 0; i < path.length - 1; i++) node = node[path[i]];
                    node[path[path.length - 1]] = msg.update[key];
                }
                TecHost.update(msg.update);
            } else if (msg.error) {
                TecHost.error(msg.id === undefined ? id : msg.id, msg.error);
            } else {
                TecHost.result(msg.id, msg.result);
            }
        };
        ws.onclose = function () {
            // a connection that was up and is lost (not one that never opened: onerror tells of that)
            if (TecApi.vars) TecHost.error(id, {details: {code: -1002, message: "Connection lost"}});
            TecApi.vars = null;
        };
        ws.onerror = function (event) {
            TecHost.error(id, {details: {code: -1002, message: "Socket error " + event.code + ": " + event.reason}});
        };
        TecApi._ws = ws;
        TecSocket.bindMethods(ws);
    },

    getVars: function (id) {
        if (TecApi._ws.readyState !== 1 || !TecApi.vars) return TecApi._notConnected(id);
        TecHost.result(id, TecApi.vars);
    },

    _send: function (id, call, data) {
        if (TecApi._ws.readyState !== 1) return TecApi._notConnected(id);
        TecApi._ws.send(JSON.stringify({id: id, call: call, data: data === undefined ? null : data}));
    },

    _notConnected: function (id) {
        TecHost.error(id, {details: {code: -1002, message: "Not connected"}});
    }
};

["login", "vote", "submitPoll", "sendQuestion", "claimSponsorCredits"].forEach(function (call) {
    TecApi[call] = function (id, data) { TecApi._send(id, call, data); };
});
