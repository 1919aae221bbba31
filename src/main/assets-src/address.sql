-- Source of src/main/assets/Address.sqlite (build it with make_address_db.py).
-- AddressDatabase reads table Address: fullAddress and type, searched by a prefix MATCH on name
-- (so Address is an FTS4 table) or ordered by distance to lat/lng. Each row it reads becomes
-- fullAddress + type + "#", which BookingUtils.parseAddress splits:
-- fullAddress = "address|block|street|building|postalCode|lat|lng|".
-- type: 1 = road, 2 = HDB block (unit number asked), 3 = building or landmark.
-- addressRef is the postal code. Coordinates are approximate.
CREATE TABLE src (block TEXT, street TEXT, building TEXT, postal TEXT, lat REAL, lng REAL, type TEXT);
INSERT INTO src VALUES
 ('2', 'ORCHARD TURN', 'ION ORCHARD', '238801', 1.3040, 103.8318, '3'),
 ('391', 'ORCHARD ROAD', 'NGEE ANN CITY', '238872', 1.3025, 103.8345, '3'),
 ('68', 'ORCHARD ROAD', 'PLAZA SINGAPURA', '238839', 1.3007, 103.8452, '3'),
 ('1', 'HARBOURFRONT WALK', 'VIVOCITY', '098585', 1.2644, 103.8222, '3'),
 ('65', 'AIRPORT BOULEVARD', 'CHANGI AIRPORT TERMINAL 3', '819663', 1.3554, 103.9864, '3'),
 ('80', 'AIRPORT BOULEVARD', 'CHANGI AIRPORT TERMINAL 1', '819642', 1.3614, 103.9900, '3'),
 ('10', 'BAYFRONT AVENUE', 'MARINA BAY SANDS', '018956', 1.2834, 103.8607, '3'),
 ('1', 'BEACH ROAD', 'RAFFLES HOTEL', '189673', 1.2949, 103.8545, '3'),
 ('3', 'TEMASEK BOULEVARD', 'SUNTEC CITY', '038983', 1.2950, 103.8585, '3'),
 ('1', 'OUTRAM ROAD', 'SINGAPORE GENERAL HOSPITAL', '169608', 1.2797, 103.8350, '3'),
 ('11', 'JALAN TAN TOCK SENG', 'TAN TOCK SENG HOSPITAL', '308433', 1.3214, 103.8458, '3'),
 ('5', 'LOWER KENT RIDGE ROAD', 'NATIONAL UNIVERSITY HOSPITAL', '119074', 1.2937, 103.7831, '3'),
 ('1', 'JURONG WEST CENTRAL 2', 'JURONG POINT', '648886', 1.3397, 103.7067, '3'),
 ('4', 'TAMPINES CENTRAL 5', 'TAMPINES MALL', '529510', 1.3526, 103.9447, '3'),
 ('930', 'YISHUN AVENUE 2', 'NORTHPOINT CITY', '769098', 1.4295, 103.8357, '3'),
 ('1', 'WOODLANDS SQUARE', 'CAUSEWAY POINT', '738099', 1.4360, 103.7860, '3'),
 ('53', 'ANG MO KIO AVENUE 3', 'AMK HUB', '569933', 1.3693, 103.8484, '3'),
 ('200', 'VICTORIA STREET', 'BUGIS JUNCTION', '188021', 1.2993, 103.8555, '3'),
 ('1', 'CLUNY ROAD', 'SINGAPORE BOTANIC GARDENS', '259569', 1.3138, 103.8159, '3'),
 ('80', 'MANDAI LAKE ROAD', 'SINGAPORE ZOO', '729826', 1.4043, 103.7930, '3'),
 ('8', 'SENTOSA GATEWAY', 'RESORTS WORLD SENTOSA', '098269', 1.2561, 103.8205, '3'),
 ('18', 'MARINA GARDENS DRIVE', 'GARDENS BY THE BAY', '018953', 1.2816, 103.8636, '3'),
 ('461', 'CRAWFORD LANE', '', '190461', 1.3033, 103.8626, '2'),
 ('335', 'SMITH STREET', '', '050335', 1.2823, 103.8431, '2'),
 ('51', 'OLD AIRPORT ROAD', '', '390051', 1.3081, 103.8859, '2'),
 ('85', 'BEDOK NORTH STREET 4', '', '460085', 1.3320, 103.9385, '2'),
 ('20', 'GHIM MOH ROAD', '', '270020', 1.3113, 103.7882, '2'),
 ('448', 'CLEMENTI AVENUE 3', '', '120448', 1.3133, 103.7656, '2'),
 ('127', 'TOA PAYOH LORONG 1', '', '310127', 1.3369, 103.8442, '2'),
 ('190', 'TOA PAYOH LORONG 6', '', '310190', 1.3340, 103.8505, '2'),
 ('726', 'ANG MO KIO AVENUE 6', '', '560726', 1.3722, 103.8452, '2'),
 ('505', 'JURONG WEST STREET 52', '', '640505', 1.3500, 103.7180, '2'),
 ('201', 'TAMPINES STREET 21', '', '520201', 1.3553, 103.9520, '2'),
 ('6', 'TANJONG PAGAR PLAZA', '', '081006', 1.2770, 103.8440, '2'),
 ('48', 'TANGLIN HALT ROAD', '', '142048', 1.2995, 103.7980, '2'),
 ('16', 'BEDOK SOUTH ROAD', '', '460016', 1.3207, 103.9378, '2'),
 ('', 'ORCHARD ROAD', '', '', 1.3048, 103.8318, '1'),
 ('', 'BUKIT TIMAH ROAD', '', '', 1.3180, 103.8200, '1'),
 ('', 'SERANGOON ROAD', '', '', 1.3110, 103.8560, '1'),
 ('', 'THOMSON ROAD', '', '', 1.3300, 103.8420, '1'),
 ('', 'NICOLL HIGHWAY', '', '', 1.2990, 103.8640, '1');

CREATE VIRTUAL TABLE Address USING fts4(fullAddress, type, addressRef, name, lat, lng);
INSERT INTO Address (fullAddress, type, addressRef, name, lat, lng)
 SELECT CASE type
          WHEN '1' THEN street
          WHEN '2' THEN 'BLK ' || block || ' ' || street || ', SINGAPORE ' || postal
          ELSE building || ', ' || block || ' ' || street || ', SINGAPORE ' || postal END
        || '|' || block || '|' || street || '|' || building || '|' || postal || '|' || lat || '|' || lng || '|',
        type, postal, trim(building || ' ' || block || ' ' || street || ' ' || postal), lat, lng
 FROM src;
DROP TABLE src;
