"""Writes aapt2's --stable-ids file from the first commit's R class, so that linked ids keep its values."""
import re
import sys

src, out = sys.argv[1], sys.argv[2]
lines = []
kind = None
for line in open(src, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-fA-F]{8});", line)
    if m and kind != "styleable":
        lines.append("com.syrifen.cloudcard:%s/%s = %s" % (kind, m.group(1), m.group(2)))
with open(out, "w") as f:
    f.write("\n".join(lines) + "\n")
