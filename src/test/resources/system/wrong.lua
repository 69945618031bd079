-- each callable built-in given a wrong argument count gives nothing back
local function count(...) return arg.n end
return count(System.urlencode()), count(System.md5("a", "b")),
	count(System.getSystemProperty()), count(System.platformRequest()),
	count(System.openResources(1)), count(System.sms("1", "x")), count(System.use()),
	count(System.sync()), count(System.thread()), "done"
