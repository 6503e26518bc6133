(:
name:        authored-books
description: Every book has an author.
:)
let $NODES := //*:book[not(*:author)]
return ($NODES, empty($NODES))
