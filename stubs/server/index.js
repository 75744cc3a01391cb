// Stand-in for the business backend on this machine: Parse Server at /parse, the app's own API at /api, a distance-matrix route and a card-token route.
const express = require('express');
const crypto = require('crypto');
const path = require('path');
const TARGET = process.env.TARGET_DIR || path.join(__dirname, '..', '..', 'target');
process.env.PARSE_SERVER_LOGS_FOLDER = path.join(TARGET, 'parse-logs');
const { ParseServer } = require('parse-server');
const seed = require('./seed.json');

const HOST = '127.0.0.1';
const PORT = Number(process.env.PORT || 1337);
const APP_ID = 'usrapp-local';
const MASTER_KEY = process.env.MASTER_KEY || 'usrapp-local-master';
const PARSE_URL = `http://${HOST}:${PORT}/parse`;
const mails = require('./mail')(path.join(TARGET, 'server-mail.jsonl'));
let ready = false;

const ok = (res, data) => res.json({ data });
const fail = (res, message, code = 141) => res.json({ error: { message, code } });
const newId = (prefix) => prefix + crypto.randomBytes(12).toString('hex');
const round2 = (n) => Math.round(n * 100) / 100;
const pointer = (className, objectId) => ({ __type: 'Pointer', className, objectId });

// Parse REST call with the master key; throws { message, code } on a Parse error.
async function rest(method, route, body, params) {
    const query = params ? '?' + new URLSearchParams(params) : '';
    const response = await fetch(PARSE_URL + route + query, {
        method,
        headers: { 'X-Parse-Application-Id': APP_ID, 'X-Parse-Master-Key': MASTER_KEY, 'Content-Type': 'application/json' },
        body: body && JSON.stringify(body),
    });
    const json = await response.json();
    if (!response.ok) throw Object.assign(new Error(json.error), { code: json.code });
    return json;
}
const find = async (cls, where, params) => (await rest('GET', `/classes/${cls}`, null, { where: JSON.stringify(where), limit: 1000, ...params })).results;
const get = (cls, id) => (id ? rest('GET', `/classes/${cls}/${encodeURIComponent(id)}`).catch(() => null) : null);
const create = (cls, body) => rest('POST', `/classes/${cls}`, body);
const update = (cls, id, body) => rest('PUT', `/classes/${cls}/${id}`, body);

// The session token resolves to its user through Parse (_Session); none or an unknown one answers code 209.
async function needUser(req, res, next) {
    const token = req.get('X-Parse-Session-Token');
    const response = token && (await fetch(PARSE_URL + '/users/me', { headers: { 'X-Parse-Application-Id': APP_ID, 'X-Parse-Session-Token': token } }));
    if (!response || !response.ok) return fail(res, 'Invalid session token', 209);
    req.user = await response.json();
    next();
}

async function loadSeed() {
    if ((await find('AppConfig', {})).length) return;
    const requests = [];
    for (const [cls, objects] of Object.entries(seed)) {
        if (cls === '_comment') continue;
        objects.forEach((body, i) => requests.push({ method: 'POST', path: `/parse/classes/${cls}`, body: { sortOrder: i, ...body } }));
    }
    for (const result of await rest('POST', '/batch', { requests })) {
        if (result.error) throw new Error('seed: ' + JSON.stringify(result.error));
    }
}

const app = express();

app.get('/maps/api/distancematrix/json', (req, res) => {
    const points = (text) => String(text || '').split('|').map((p) => p.split(',').map(Number));
    const valid = (p) => p.length === 2 && Math.abs(p[0]) <= 90 && Math.abs(p[1]) <= 180;
    const origins = points(req.query.origins), destinations = points(req.query.destinations);
    if (!req.query.key) return res.json({ error: { errorMsg: 'The provided API key is invalid.' } });
    if (![...origins, ...destinations].every(valid)) return res.json({ error: { errorMsg: 'Invalid origins or destinations.' } });
    const rad = (d) => (d * Math.PI) / 180;
    const haversine = ([lat1, lng1], [lat2, lng2]) => {
        const h = Math.sin(rad(lat2 - lat1) / 2) ** 2 + Math.cos(rad(lat1)) * Math.cos(rad(lat2)) * Math.sin(rad(lng2 - lng1) / 2) ** 2;
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    };
    const imperial = req.query.units === 'imperial';
    const rows = origins.map((o) => ({
        elements: destinations.map((d) => {
            const value = Math.round(haversine(o, d));
            const text = imperial ? (value / 1609.344).toFixed(1) + ' mi' : (value / 1000).toFixed(1) + ' km';
            return { status: 'OK', distance: { value, text } };
        }),
    }));
    res.json({ status: 'OK', rows });
});

app.post('/api/stripe/tokens', express.json(), async (req, res) => {
    if (!/^Bearer pk_/.test(req.get('Authorization') || '')) return res.json({ error: { message: 'Invalid API Key provided.' } });
    const { number, exp_month, exp_year, cvc } = req.body || {};
    const digits = String(number || '').replace(/[\s-]/g, '');
    const luhn = [...digits].reverse().reduce((sum, c, i) => sum + (i % 2 ? [0, 2, 4, 6, 8, 1, 3, 5, 7, 9][c] : Number(c)), 0) % 10 === 0;
    const month = Number(exp_month), year = Number(exp_year) < 100 ? 2000 + Number(exp_year) : Number(exp_year);
    const now = new Date();
    const error = !/^\d{12,19}$/.test(digits) || !luhn ? 'Your card number is incorrect.'
        : !(month >= 1 && month <= 12) || year * 12 + month < now.getFullYear() * 12 + now.getMonth() + 1 ? "Your card's expiration date is invalid."
        : !/^\d{3,4}$/.test(String(cvc || '')) ? "Your card's security code is invalid." : null;
    if (error) return res.json({ error: { message: error } });
    const brand = /^4/.test(digits) ? 'Visa' : /^(5[1-5]|2[2-7])/.test(digits) ? 'MasterCard' : /^3[47]/.test(digits) ? 'American Express'
        : /^(6011|65)/.test(digits) ? 'Discover' : 'Unknown';
    const token = { id: newId('tok_'), card: { id: newId('card_'), last4: digits.slice(-4), brand, exp_month: month, exp_year: year } };
    await create('CardToken', { tokenId: token.id, card: token.card, used: false });
    res.json(token);
});

// Image host for the seed's media URLs: every name answers the same small 16x16 picture.
const PICTURE = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPYLiNDEmIY1TCqYfhqAACrgu8B9O+fowAAAABJRU5ErkJggg==', 'base64');
app.get('/media/:name', (req, res) => res.type('png').send(PICTURE));
app.get('/test/mails', (req, res) => ok(res, mails.read()));
app.get('/test/ready', (req, res) => (ready ? ok(res, true) : fail(res, 'Seed data is loading', 1)));

const api = express.Router();
app.use('/api', express.json(), api);

api.get('/config/:appId', async (req, res) => {
    const [config] = await find('AppConfig', { appId: req.params.appId });
    if (!config) return fail(res, 'Unknown app', 101);
    ok(res, { config, locations: await find('LocationDetail', { bizId: config.bizId }, { order: 'sortOrder' }) });
});

// A location's own groups and items come with the shared ones; without locId only the shared menu.
api.get('/menu', async (req, res) => {
    const inMenu = (o) => !o.locId || o.locId === req.query.locId;
    const groups = await find('GroupDetail', { bizId: req.query.bizId }, { order: 'sortOrder' });
    const items = await find('ItemDetail', { bizId: req.query.bizId }, { order: 'sortOrder' });
    ok(res, { groups: groups.filter(inMenu), items: items.filter(inMenu) });
});

api.get('/messages', async (req, res) => {
    const messages = await find('Message', { locId: req.query.locId }, { order: 'sortOrder' });
    ok(res, messages.map(({ title, desc, btnText }) => ({ title, desc, btnText })));
});

async function userOrder(req, res) {
    const order = await get('Order', req.params.orderId);
    if (order && order.userObjectId === req.user.objectId) return order;
    fail(res, 'Order not found', 101);
}

api.get('/orders', needUser, async (req, res) => {
    const limit = Math.min(Number(req.query.limit) || 20, 1000);
    ok(res, await find('Order', { userObjectId: req.user.objectId }, { order: '-createdAt', limit }));
});

api.get('/orders/:orderId', needUser, async (req, res) => {
    const order = await userOrder(req, res);
    if (order) ok(res, order);
});

api.post('/orders/:orderId/favorite', needUser, async (req, res) => {
    const order = await userOrder(req, res);
    if (!order) return;
    await update('Order', order.objectId, { isFavorite: req.body.isFavorite === true });
    ok(res, await get('Order', order.objectId));
});

api.post('/payments', needUser, async (req, res) => {
    const body = req.body, user = req.user;
    const location = await get('LocationDetail', body.locationObjectId);
    if (!location) return fail(res, 'Unknown location.');
    if (!['PickUp', 'Delivery', 'DineIn'].includes(body.orderType)) return fail(res, 'Unknown order type.');
    const count = Number(body.itemCount) || 0;
    if (!count) return fail(res, 'The cart is empty.');
    const items = [];
    for (let i = 0; i < count; i++) {
        const item = await get('ItemDetail', body['itemObjectId' + i]);
        if (!item || item.live === false) return fail(res, `Item ${body['itemObjectId' + i]} is not available.`);
        const quantity = Number(body['itemQty' + i]) || 1;
        const selected = body['itemOptionCategories' + i] || [];
        let unitPrice = item.itemPrice;
        for (const sel of selected) {
            const category = (item.optionCategories || []).find((c) => c.category === sel.optionCategoryName) || {};
            for (const key of sel.selectedKeys || []) {
                const name = String(key).split('-')[0].trim();
                const option = (category.options || []).map((o) => Object.entries(o)[0]).find(([n]) => n === name);
                unitPrice += option ? option[1].price : Number(category[name]) || 0;
            }
        }
        items.push({
            itemObjectId: item.objectId, itemName: item.itemName, itemQty: quantity, itemPrice: round2(unitPrice * quantity),
            itemOrderInst: body['itemOrderInst' + i] || '', optionCategories: selected,
        });
    }
    if (!body.paymentToken) return fail(res, 'Please select payment method.');
    if (body.customerId !== undefined && body.customerId !== user.cus_id) return fail(res, 'Unknown customer.');
    if (/^card_/.test(body.paymentToken) && !(await find('Card', { userObjectId: user.objectId, cardId: body.paymentToken })).length) {
        return fail(res, 'This card is not saved on your account.');
    }
    let couponInfo;
    if (body.couponCode) {
        const [coupon] = await find('Coupon', { code: String(body.couponCode).toUpperCase(), active: true });
        if (!coupon) return fail(res, 'Invalid coupon code.');
        couponInfo = { couponCode: coupon.code, percentOff: coupon.percentOff, amountOff: coupon.amountOff, discountAmount: round2(body.discountAmount || 0) };
    }
    const userInfo = { name: body.name || user.name || user.username, phone: body.phone || body.userPhone || user.phoneNumber || '', email: user.email };
    if (body.orderType === 'Delivery') {
        for (const key of ['deliveryAddLine1', 'deliveryAddLine2', 'deliveryCity', 'deliveryState', 'deliveryZip']) userInfo[key] = body[key] || '';
    }
    const scheduled = body.scheduledAt && (typeof body.scheduledAt === 'string' ? body.scheduledAt : body.scheduledAt.iso);
    const [last] = await find('Order', {}, { order: '-orderNum', limit: 1 });
    const now = new Date().toISOString();
    const order = {
        userObjectId: user.objectId, appId: body.appId, deviceToken: body.deviceToken, deviceType: body.deviceType,
        orderOriginatedFrom: body.orderOriginatedFrom, locationDetailPointer: pointer('LocationDetail', location.objectId),
        orderNum: last ? last.orderNum + 1 : 1001, orderType: body.orderType, orderState: 'Created', orderStateChanges: [{ state: 'Created', changedAt: now }],
        paymentType: body.paymentType, items, itemCount: count, itemsToPrep: Number(body.itemsToPrep) || count,
        subTotal: body.subTotal, taxes: body.taxes, serviceFee: body.serviceFee, tipAmount: body.tipAmount,
        deliveryFee: body.orderType === 'Delivery' ? body.deliveryFee : 0, orderDistance: body.orderDistance,
        totalAmount: body.totalAmount, orderInstructions: body.orderInstructions || '', userInfo, isFavorite: false,
        ...(scheduled && { scheduledAt: { __type: 'Date', iso: new Date(scheduled).toISOString() } }),
        ...(body.curbsidePickup && { curbsidePickup: body.curbsidePickup }),
        ...(couponInfo && { couponInfo }),
    };
    const saved = await create('Order', order);
    ok(res, { orderId: saved.objectId, orderNum: order.orderNum });
});

api.post('/coupons/validate', needUser, async (req, res) => {
    const [coupon] = await find('Coupon', { code: String(req.body.code || '').trim().toUpperCase(), active: true });
    if (!coupon) return fail(res, 'This coupon code is not valid.');
    if (Number(req.body.amount) < (coupon.minAmount || 0)) return fail(res, `This coupon needs an order of at least $${coupon.minAmount.toFixed(2)}.`);
    const discount = coupon.percentOff !== undefined ? { percentOff: coupon.percentOff } : { amountOff: coupon.amountOff };
    ok(res, { isCouponValid: true, couponCode: coupon.code, ...discount });
});

const userCards = (user) => find('Card', { userObjectId: user.objectId }, { order: 'createdAt' });
const cardJson = (c) => ({ id: c.cardId, token: c.cardId, last4: c.last4, brand: c.brand, exp_month: c.exp_month, exp_year: c.exp_year, isDefault: c.isDefault });

api.get('/cards', needUser, async (req, res) => ok(res, (await userCards(req.user)).map(cardJson)));

api.post('/cards', needUser, async (req, res) => {
    const [token] = await find('CardToken', { tokenId: req.body.token, used: false });
    if (!token) return fail(res, 'This card token is not valid.');
    await update('CardToken', token.objectId, { used: true });
    let cusId = req.user.cus_id;
    if (!cusId) await rest('PUT', `/users/${req.user.objectId}`, { cus_id: (cusId = newId('cus_')) });
    const card = { userObjectId: req.user.objectId, cusId, cardId: token.card.id, ...token.card, isDefault: !(await userCards(req.user)).length };
    delete card.id;
    await create('Card', card);
    ok(res, cardJson(card));
});

api.delete('/cards/:cardToken', needUser, async (req, res) => {
    const cards = await userCards(req.user);
    const card = cards.find((c) => c.cardId === req.params.cardToken);
    if (!card) return fail(res, 'Card not found.', 101);
    await rest('DELETE', `/classes/Card/${card.objectId}`);
    const remaining = cards.filter((c) => c !== card);
    if (card.isDefault && remaining.length) {
        remaining[0].isDefault = true;
        await update('Card', remaining[0].objectId, { isDefault: true });
    }
    ok(res, remaining.map(cardJson));
});

app.use((err, req, res, next) => fail(res, err.message || String(err), Number.isInteger(err.code) ? err.code : 1));

async function main() {
    const server = new ParseServer({
        appId: APP_ID,
        masterKey: MASTER_KEY,
        serverURL: PARSE_URL,
        publicServerURL: PARSE_URL,
        appName: seed.AppConfig[0].name,
        databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:55432/usrapp',
        allowClientClassCreation: true,
        allowCustomObjectId: true,
        enableAnonymousUsers: true,
        emailAdapter: mails,
    });
    await server.start();
    app.use('/parse', server.app);
    await new Promise((resolve) => app.listen(PORT, HOST, resolve));
    await loadSeed();
    ready = true;
    console.log(`ready on http://${HOST}:${PORT} (Parse at ${PARSE_URL})`);
}

main().catch((err) => {
    console.error('startup failed:', err);
    process.exit(1);
});
