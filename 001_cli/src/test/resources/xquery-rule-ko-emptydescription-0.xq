(:
name:           rule0
description:
:)
true()
