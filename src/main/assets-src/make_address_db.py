#!/usr/bin/env python3
"""Builds src/main/assets/Address.sqlite from address.sql (run from anywhere)."""
import os, sqlite3

here = os.path.dirname(os.path.abspath(__file__))
out = os.path.join(here, '..', 'assets', 'Address.sqlite')
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.executescript(open(os.path.join(here, 'address.sql')).read())
db.commit()
db.execute('VACUUM')
db.close()
