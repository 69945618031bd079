-- AMPConnection's connect, against stubs/AmpServer.java (its port as the first argument): a connect
-- that fails (nothing listens at the second port) reopens the connection's own address, and a
-- second connect keeps that connection; an ask's answer is read after both
local port, closed = ...
local url = "socket://127.0.0.1:" .. port
local c = AMPConnection(url)
c.connect("socket://127.0.0.1:" .. closed)
c.connect(url)
local f = LwaFile()
f.postData = { q = "1" }
f.socketGet(url, function(d) ampConnect = d end)
