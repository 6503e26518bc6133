(:
name:        titled-books
description: Every book has a title.
:)
let $NODES := //*:book[not(*:title)]
return ($NODES, empty($NODES))
