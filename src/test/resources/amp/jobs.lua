-- The AMPConnection jobs, run by the MIDlet against stubs/AmpServer.java on the port given as the
-- chunk's argument, with this folder (compiled: run.luac, scene.luac) as its folder. Each outcome
-- is reported to the server as an ask with job=NAME&value=..., which the server prints ("ask ...") for the test to read.
-- One ask is in flight at a time, so each step starts from the answer of the one before.
local url = "socket://127.0.0.1:" .. ...
ampUrl = url
local c = AMPConnection(url)
local f = LwaFile()
local cached, news

local function report(job, value)
  f.postData = { job = job, value = value }
  f.socketGet(url, nil)
end

local function ask(fields, closure)
  f.postData = fields
  f.socketGet(url, closure)
end

-- a server command reaches a closure registered with regCallback (reported later: a report queued
-- now would be dropped by the clear step)
c.regCallback("news", function(d) news = d end)

c.onConnected = function()
  report("connected", "yes")
  -- socketGet with postData: the server answers with the ask's fields
  ask({ a = "1" }, function(d)
    report("get", d)
    -- socketRun: the chunk in the answer runs with the argument; its result reaches the closure
    f.postData = { file = "run.luac" }
    f.socketRun(url, function(r)
      report("run", r)
      -- the server pushes the news command after this answer
      ask({ push = "news", data = "hello" }, function()
        -- an answer with a cache header is stored under the ask's signature
        ask({ t = "cached", cache = "60" }, function(d1)
          cached = d1
          -- clear: an ask queued behind an outstanding one is dropped
          ask({ t = "A", delay = "500" }, function(dA)
            report("cache1", cached)
            report("news", news)
            report("A", dA)
            -- the same ask again is answered from the cache, without the server
            ask({ t = "cached", cache = "60" }, function(d2) report("cache2", d2) end)
            -- timeOut: an answer later than the deadline does not reach its closure
            c.timeOut = 500
            ask({ t = "late", delay = "3000" }, function(dl) report("late", dl) end)
            c.timeOut = 12000
            -- serverToClient: the scene chunk replaces the root and reports itself
            ask({ scene = "scene.luac" }, nil)
          end)
          ask({ t = "B" }, function(dB) report("B", dB) end)
          c.clear = true
        end)
      end)
    end, "arg", false)
  end)
end

c.connect(url)
