(:
name:           rule0
:)
true()
