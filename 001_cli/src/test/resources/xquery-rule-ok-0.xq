(:
name:           rule0
description:    This is a description of rule0.
:)
let $NODES := //*
let $RESULT := false()
return ($NODES, $RESULT)
