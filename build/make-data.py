#!/usr/bin/env python3
"""Writes the app's shipped data and the stand-in server's files (run from the project root):
src/main/assets/data/japanese_v11.db, src/main/assets/mp3/*.m4a, correct.mp3 and incorrect.mp3,
and under stubs/server/www the vocabulary database, its audio zip, the maker's app list and the
topic images. Text columns that JapaneseDB decrypts are stored in the database format's encoding.
Needs ffmpeg."""
import os, sqlite3, subprocess, zipfile, zlib, struct

ASSETS = 'src/main/assets'
WWW = 'stubs/server/www'


def enc(text, key):
    """The stored form of text for row id key (a space is stored as 64 plus the shift)."""
    shift = 49 + key % 10
    return ''.join(chr(64 + shift) if c == ' ' else chr(ord(c) + shift) for c in text)


def tone(path, freq, codec):
    subprocess.run(['ffmpeg', '-loglevel', 'error', '-y', '-f', 'lavfi', '-i',
                    'sine=frequency=%d:duration=0.4:sample_rate=8000' % freq, '-ac', '1',
                    '-c:a', codec, '-b:a', '16k', path], check=True)


def db(path, script, rows):
    if os.path.exists(path):
        os.remove(path)
    con = sqlite3.connect(path)
    con.executescript(script)
    for table, values in rows:
        for v in values:
            con.execute('INSERT INTO %s VALUES (%s)' % (table, ','.join('?' * len(v))), v)
    con.commit()
    con.close()


def png(path, rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * 32 for _ in range(32))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 32, 32, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


CATEGORIES = [(1, 'greeting', '挨拶', 'Greetings', 'Chào hỏi'),
              (2, 'food', '食事', 'Eating out', 'Ăn uống'),
              (3, 'travel', '旅行', 'Travel', 'Du lịch')]
# (id, category, japanese, reading, voice, en, vi)
PHRASES = [(1, 1, 'こんにちは', 'konnichiwa', 'konnichiwa', 'Hello', 'Xin chào'),
           (2, 1, 'おはようございます', 'ohayou gozaimasu', 'ohayou', 'Good morning', 'Chào buổi sáng'),
           (3, 1, 'ありがとう', 'arigatou', 'arigatou', 'Thank you', 'Cảm ơn'),
           (4, 1, 'さようなら', 'sayounara', 'sayounara', 'Goodbye', 'Tạm biệt'),
           (5, 1, 'すみません', 'sumimasen', 'sumimasen', 'Excuse me', 'Xin lỗi'),
           (6, 2, 'いただきます', 'itadakimasu', 'itadakimasu', "Let's eat", 'Mời mọi người ăn'),
           (7, 2, '水をください', 'mizu o kudasai', 'mizu', 'Water, please', 'Cho tôi nước'),
           (8, 2, 'おいしい', 'oishii', 'oishii', 'Delicious', 'Ngon quá'),
           (9, 3, '駅はどこですか', 'eki wa doko desu ka', 'eki', 'Where is the station?', 'Nhà ga ở đâu?'),
           (10, 3, '切符を一枚ください', 'kippu o ichimai kudasai', 'kippu', 'One ticket, please', 'Cho tôi một vé')]
LESSONS = [(1, 'Self-introduction', 'はじめまして。\nわたしはアンナです。\nよろしくおねがいします。',
            'Nice to meet you. I am Anna. Pleased to meet you.', 'Rất vui được gặp bạn. Tôi là Anna. Mong được giúp đỡ.'),
           (2, 'At the station', 'すみません。\n駅はどこですか。\nまっすぐ行ってください。',
            'Excuse me. Where is the station? Please go straight on.', 'Xin lỗi. Nhà ga ở đâu? Hãy đi thẳng.')]
IDIOMS = [(1, '猿も木から落ちる', 'さるもきからおちる。\nEven monkeys fall from trees.', 'Khỉ cũng có lúc ngã từ trên cây.',
           'Anyone can make a mistake.', 'Ai cũng có lúc sai lầm.'),
          (2, '七転び八起き', 'ななころびやおき。\nFall seven times, stand up eight.', 'Ngã bảy lần, đứng dậy tám lần.',
           'Never give up.', 'Không bao giờ bỏ cuộc.')]
TOPICS = [(1, '空港で', 'airport', 'At the airport', 'Ở sân bay'),
          (2, 'レストランで', 'restaurant', 'At a restaurant', 'Ở nhà hàng')]
CONVERSATIONS = [(1, 1, 'A', 'パスポートをお願いします', 'pasupooto o onegai shimasu', 'Your passport, please', 'Xin hộ chiếu'),
                 (2, 1, 'B', 'はい、どうぞ', 'hai, douzo', 'Here you are', 'Vâng, đây ạ'),
                 (3, 2, 'A', 'いらっしゃいませ', 'irasshaimase', 'Welcome', 'Xin mời vào'),
                 (4, 2, 'B', '二人です', 'futari desu', 'Two people', 'Hai người')]
VOCAB_TOPICS = [(1, 1, '動物', 'Animals', 'Động vật'), (2, 2, '色', 'Colors', 'Màu sắc')]
VOCABULARY = [(1, 1, '犬', 'inu', 'dog', 'con chó'), (2, 1, '猫', 'neko', 'cat', 'con mèo'),
              (3, 1, '鳥', 'tori', 'bird', 'con chim'), (4, 2, '赤', 'aka', 'red', 'màu đỏ'),
              (5, 2, '青', 'ao', 'blue', 'màu xanh')]
APPS = [(1, 'com.awabe.japaneselistening', 'Japanese Listening', 'Listen to everyday Japanese conversations.'),
        (2, 'com.awabe.learningkorean', 'Learning Korean', 'Phrases and lessons for learning Korean.'),
        (3, 'com.mivavo.learningjapan', 'Learning Japanese', 'This app.')]


def main():
    os.makedirs(ASSETS + '/data', exist_ok=True)
    os.makedirs(ASSETS + '/mp3', exist_ok=True)
    db(ASSETS + '/data/japanese_v11.db', '''
        CREATE TABLE category (_id INTEGER PRIMARY KEY, thumbnail TEXT, japanese TEXT, en TEXT, vi TEXT);
        CREATE TABLE phrase (_id INTEGER PRIMARY KEY, category_id INTEGER, japanese TEXT, pinyin TEXT, voice TEXT,
                             vnRaw TEXT, en TEXT, vi TEXT);
        CREATE TABLE lesson (_id INTEGER PRIMARY KEY, title TEXT, transcript TEXT, en TEXT, vi TEXT);
        CREATE TABLE idiom (_id INTEGER PRIMARY KEY, title TEXT, transcript TEXT, transcriptvi TEXT, en TEXT, vi TEXT);
        CREATE TABLE topic (_id INTEGER PRIMARY KEY, topic TEXT, icon TEXT, en TEXT, vi TEXT);
        CREATE TABLE conversation (_id INTEGER PRIMARY KEY, id_topic INTEGER, person TEXT, title TEXT, pinyin TEXT,
                                   en TEXT, vi TEXT);''', [
        ('category', CATEGORIES),
        ('phrase', [(i, c, enc(j, i), enc(p, i), enc(v, i), vi, en, vi) for i, c, j, p, v, en, vi in PHRASES]),
        ('lesson', [(i, t, enc(tr, i), en, vi) for i, t, tr, en, vi in LESSONS]),
        ('idiom', [(i, t, enc(tr, i), enc(trvi, i), en, vi) for i, t, tr, trvi, en, vi in IDIOMS]),
        ('topic', [(i, enc(t, i), icon, en, vi) for i, t, icon, en, vi in TOPICS]),
        ('conversation', [(i, t, p, enc(ti, i), enc(pi, i), en, vi) for i, t, p, ti, pi, en, vi in CONVERSATIONS])])
    for n, phrase in enumerate(PHRASES):
        tone('%s/mp3/%s.m4a' % (ASSETS, phrase[4]), 300 + 40 * n, 'aac')
    tone(ASSETS + '/correct.mp3', 880, 'libmp3lame')
    tone(ASSETS + '/incorrect.mp3', 220, 'libmp3lame')

    os.makedirs(WWW + '/awabe', exist_ok=True)
    os.makedirs(WWW + '/s/asw7xn1rr3jrity', exist_ok=True)
    db(WWW + '/japanese_vocabulary.db', '''
        CREATE TABLE topic (_id INTEGER PRIMARY KEY, goal INTEGER, japanese TEXT, en TEXT, vi TEXT);
        CREATE TABLE vocabulary (_id INTEGER PRIMARY KEY, topic INTEGER, japanese TEXT, pinyin TEXT, en TEXT, vi TEXT);''', [
        ('topic', [(i, g, enc(j, i), enc(en, i), enc(vi, i)) for i, g, j, en, vi in VOCAB_TOPICS]),
        ('vocabulary', [(i, t, enc(j, i), p, enc(en, i), enc(vi, i)) for i, t, j, p, en, vi in VOCABULARY])])
    with zipfile.ZipFile(WWW + '/s/asw7xn1rr3jrity/japanese_2000_words.zip', 'w') as z:
        for n, word in enumerate(VOCABULARY):
            tone('/tmp/%d.mp3' % word[0], 500 + 50 * n, 'libmp3lame')
            z.write('/tmp/%d.mp3' % word[0], '%d.mp3' % word[0])
    db(WWW + '/awabe/awabe_app.db', 'CREATE TABLE app (_id INTEGER PRIMARY KEY, package TEXT, name TEXT, description TEXT);',
       [('app', APPS)])
    images = WWW + '/generalgkfgkhjfkfkjgkfjgkgjkeiei/imagetopic'
    os.makedirs(images, exist_ok=True)
    colors = [(239, 83, 80), (66, 165, 245), (102, 187, 106), (255, 167, 38), (171, 71, 188)]
    for n, name in enumerate([c[1] for c in CATEGORIES] + [t[3].lower() for t in VOCAB_TOPICS]):
        png('%s/ic_%s.png' % (images, name), colors[n % len(colors)])


if __name__ == '__main__':
    main()
