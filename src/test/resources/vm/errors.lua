local which = ...
if which == 1 then return undefinedFunction(1) end
if which == 2 then return 1 / 0 end
if which == 3 then System.use("simpleString") return string.sub(5, 1) end
return "ok"
