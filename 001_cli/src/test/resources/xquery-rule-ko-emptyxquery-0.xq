(:
name:           rule0
description:    A rule without XQuery.
:)
