(:
description:    A rule without name.
:)
true()
