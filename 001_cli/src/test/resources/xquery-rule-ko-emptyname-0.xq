(:
name:
description:    A rule with an empty name.
:)
true()
