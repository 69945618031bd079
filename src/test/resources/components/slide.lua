System.progress = -1
System.mprogress = -1
local next = Form("title", "Next")
local slide = CommonTransitions.createSlide(0, true, 400)
next.transitionIn = slide
Display.instance.current = next
return next, slide
