"""Writes aapt2's --stable-ids file from an R-like class (type classes of int ids), so that linked
ids keep its values: stable_ids.py SOURCE OUT [PACKAGE]."""
import re
import sys

src, out = sys.argv[1], sys.argv[2]
package = sys.argv[3] if len(sys.argv) > 3 else "com.syrifen.cloudcard"
lines = []
kind = None
for line in open(src, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1).lower()
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]{8});", line)
    if m and kind != "styleable":
        lines.append("%s:%s/%s = %s" % (package, kind, m.group(1), m.group(2)))
with open(out, "w") as f:
    f.write("\n".join(lines) + "\n")
