-- the callable built-ins; probe (a Java Function) notes the thread each thread built-in runs on
local probe, lock = ...
System.thread(function() probe("queued") end)
System.thread(function() probe("own") end, false)
System.sms("5551234", "hello sms", function(ok) smsSent = ok end)
local m0 = System.msec
System.sleep(120)
local slept = System.msec - m0
System.use("math")
System.use("nothing")
return slept, math ~= nil, System.getSystemProperty("java.version"),
	System.getSystemProperty("touch"), System.platformRequest("http://127.0.0.1:1/"),
	System.urlencode("a-b_c.d~\n"), System.md5(""), System.md5("abc"),
	System.md5("12345678901234567890123456789012345678901234567890123456789012345678901234567890"),
	System.openResources(LwaFile(), "res:///system/scene.luac") ~= nil
